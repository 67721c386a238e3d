/*
 * Checks that Omiljeni lists stored favourites sorted by text, shares the chosen one through a
 * chooser, and deletes it with a toast and a reloaded list.
 */
package com.valdarel.app;

import static com.valdarel.app.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.valdarel.app.db.Db4oHelper;
import com.valdarel.app.model.Favorite;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The Omiljeni screen. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

	@Test
	public void favoritesAreSortedByTextSharedAndDeletedWithTheListReloaded() throws Exception {
		MainActivity activity = startApp();
		Db4oHelper db = app(activity).getDb4oHelper();
		for (String text : new String[] {"Zadnji", "Prvi  ", "Srednji"}) {
			Favorite favorite = new Favorite();
			favorite.setText(text);
			db.storeAndCommit(favorite);
		}
		tapMenu(activity, "Omiljeni");
		assertEquals("Omiljeni", activity.getSupportActionBar().getTitle());
		// "Prvi  " keeps its trailing spaces in the list and sorts first, while Zadnji, stored
		// first, comes last.
		assertEquals(Arrays.asList("Prvi  ", "Srednji", "Zadnji"), rows(activity));

		tapRow(list(activity), "Prvi  ");
		tapItem(actionModeMenu(content(activity)), "Podjeli");
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// The shared text is trimmed, so "Prvi  " goes out as "Prvi".
		assertEquals("Prvi", send.getStringExtra(Intent.EXTRA_TEXT));

		tapRow(list(activity), "Srednji");
		tapItem(actionModeMenu(content(activity)), "Izbriši");
		assertEquals("Izbrisano..", ShadowToast.getTextOfLatestToast());
		// The list is read from the store again, so the deleted row disappears and two favourites
		// remain.
		assertEquals(Arrays.asList("Prvi  ", "Zadnji"), rows(activity));
		assertEquals(2, (int) db.countObjects(new Favorite()));
	}
}
