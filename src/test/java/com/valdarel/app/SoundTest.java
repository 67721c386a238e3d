/*
 * Starts ServiceSound through a Robolectric service controller and follows the MediaPlayer that it
 * keeps in the field "objPlayer" through the shadow player's states. The test drives the service
 * lifecycle in the order create, start command, destroy, and checks that the player is started
 * after the start command and released after destroy.
 */
package com.valdarel.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;

import com.valdarel.app.util.ServiceSound;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** An intent starts ServiceSound, which plays raw/bismillah until it is destroyed. */
@RunWith(RobolectricTestRunner.class)
public class SoundTest {

	@Test
	public void playsTheSoundAndReleasesItOnDestroy() {
		// Gives every data source a media info (400 ms long, no preparation delay), so that the
		// shadow player can prepare and start at once.
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo(400, 0);
			}
		});
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ServiceSound.class);
		// Start command with flags 0 and start id 1, which is the point where the service begins
		// playing.
		ServiceController<ServiceSound> controller = Robolectric.buildService(ServiceSound.class, intent).create().startCommand(0, 1);
		// The player is read from the service's private field, because the service does not expose
		// it.
		MediaPlayer player = ReflectionHelpers.getField(controller.get(), "objPlayer");

		assertEquals(State.STARTED, shadowOf(player).getState());
		controller.destroy();
		// END is the shadow state after release(), so destroy must have released the player.
		assertEquals(State.END, shadowOf(player).getState());
	}
}
