/*
 * Checks what the first start, a failed first start and a later start do with the database file
 * that holds the app's data. startApp launches the activity and waits until the unpack has
 * finished; the failing case builds the activity directly so that it can watch the error dialog
 * instead. Between starts, the application's onCreate is called again so that the stored database
 * is reopened as at a new launch.
 */
package com.valdarel.app;

import static com.valdarel.app.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;

import com.valdarel.app.fragment.FavoriteFragment;
import com.valdarel.app.model.QuranSurah;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void firstStartUnpacksTheBundledDatabaseAndShowsFavorites() throws Exception {
		MainActivity activity = startApp();

		// The bundled data is unpacked into the app's database folder on the first start, and
		// holds the 3 sample surahs.
		assertTrue(activity.getDatabasePath("DataBase.db4o").exists());
		assertEquals(3, (int) app(activity).getDb4oHelper().countObjects(new QuranSurah()));
		// The unpack ends with a dialog whose message is "done"; the app then shows the empty
		// favorites with 7 side menu entries.
		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.done), shadowOf(done).getMessage().toString());
		assertTrue(content(activity) instanceof FavoriteFragment);
		assertEquals("Omiljeni - nema dodatih..", activity.getSupportActionBar().getTitle());
		assertEquals(7, menuList(activity).getAdapter().getCount());
	}

	@Test
	public void aFailedUnpackIsReportedAndNoDatabaseIsOpened() throws Exception {
		// A plain file put in place of the databases folder keeps the unpack from creating the
		// database file there.
		File databases = RuntimeEnvironment.getApplication().getDatabasePath("DataBase.db4o").getParentFile();
		databases.delete();
		assertTrue("a file where the folder goes", databases.createNewFile());
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The progress dialog shows while the unpack runs; any other latest dialog means the
		// unpack has ended.
		waitUntil(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog reply = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.error), shadowOf(reply).getMessage().toString());
		// After the failure no database helper is set on the application.
		assertNull(app(activity).getDb4oHelper());
	}

	@Test
	public void laterStartOpensTheStoredDatabaseWithoutUnpacking() throws Exception {
		MainActivity first = startApp();
		// All surahs are deleted and the connection is closed before onCreate reopens the stored
		// file; the second start still finds 0 surahs, which shows the bundled data was not
		// unpacked again.
		app(first).getDb4oHelper().deleteAll(new QuranSurah());
		app(first).getDb4oHelper().closeConnection();
		app(first).onCreate();

		MainActivity second = startApp();
		assertEquals(0, (int) app(second).getDb4oHelper().countObjects(new QuranSurah()));
	}
}
