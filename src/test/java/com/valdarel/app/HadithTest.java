/*
 * Runs through Hadisi against the stub data. It covers the category list, a category's hadith with
 * the action mode that adds favourites and shares, a hadith with no transliteration, leaving the
 * screen while it loads, and search.
 */
package com.valdarel.app;

import static com.valdarel.app.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.valdarel.app.fragment.HadithFragment;
import com.valdarel.app.model.Favorite;
import com.valdarel.app.model.Hadith;
import com.valdarel.app.model.HadithCategory;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Hadith categories, a category's hadith and their action mode. */
@RunWith(RobolectricTestRunner.class)
public class HadithTest {

	/**
	 * Each row shows the hadith text, a newline, then its transliteration, matching the stub data.
	 */
	private static final String FIRST = "Probni hadis: ko traži znanje, neka ga traži strpljivo.\nNassun tadžribijjun evvelun ani-l-ilm";
	private static final String SECOND = "Probni hadis: naučeno znanje treba dijeliti s drugima.\nNassun tadžribijjun sanin ani-l-ilm";

	@Test
	public void categoryListsItsHadithWhichAreStoredAsFavoriteOnceAndShared() throws Exception {
		MainActivity activity = startApp();
		tapMenu(activity, "Hadisi");
		assertEquals("Hadisi", activity.getSupportActionBar().getTitle());
		assertEquals(Arrays.asList("Lijepo ponašanje", "Znanje"), rows(activity));

		tapRow(list(activity), "Znanje");
		assertTrue(content(activity) instanceof HadithFragment);
		assertEquals("Hadisi>Znanje", activity.getSupportActionBar().getTitle());
		assertEquals(Arrays.asList(FIRST, SECOND), rows(activity));

		tapRow(list(activity), SECOND);
		tapItem(actionModeMenu(content(activity)), "Omiljeni");
		assertEquals("Dodato u omiljene..", ShadowToast.getTextOfLatestToast());
		tapRow(list(activity), SECOND);
		tapItem(actionModeMenu(content(activity)), "Omiljeni");
		assertEquals("Već postoji u omiljenim..", ShadowToast.getTextOfLatestToast());
		// The second add finds an equal favourite and stores nothing, so exactly one favourite
		// remains, holding the full row text.
		List<Favorite> stored = app(activity).getDb4oHelper().getAll(new Favorite());
		assertEquals(1, stored.size());
		assertEquals(SECOND, stored.get(0).getText());

		tapRow(list(activity), FIRST);
		tapItem(actionModeMenu(content(activity)), "Podjeli");
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		// Sharing sends the whole row text, including the newline and the transliteration.
		assertEquals(FIRST, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void aHadithWithoutTransliterationIsListedByItsTextAlone() throws Exception {
		MainActivity activity = startApp();
		Hadith hadith = new Hadith();
		// Looks up the category id by name so the new hadith joins Znanje. It is committed before
		// the screen opens, so the list reads it.
		hadith.setIdCategory(app(activity).getDb4oHelper().get(new HadithCategory("Znanje")).getId());
		hadith.setText("Probni hadis bez transliteracije.");
		app(activity).getDb4oHelper().storeAndCommit(hadith);
		tapMenu(activity, "Hadisi");
		tapRow(list(activity), "Znanje");
		// The expected order fits sorting by text: after "Probni hadis" a space sorts before a
		// colon, so the new hadith comes first.
		assertEquals(Arrays.asList("Probni hadis bez transliteracije.", FIRST, SECOND), rows(activity));
	}

	@Test
	public void leavingWhileTheCategoriesLoadClosesTheSpinner() throws Exception {
		MainActivity activity = startApp();
		// clickRow does not settle, so the categories are still loading when the test leaves the
		// screen.
		clickRow(menuList(activity), "Hadisi");
		leaveAtOnce(activity);
	}

	@Test
	public void searchFiltersTheCategoriesAndTheTappedMatchOpens() throws Exception {
		MainActivity activity = startApp();
		tapMenu(activity, "Hadisi");
		// Typing "Zna" must leave only Znanje, and tapping that match then opens the category as
		// the unfiltered list does.
		search(activity, "Zna", "Znanje");

		tapRow(list(activity), "Znanje");
		assertEquals("Hadisi>Znanje", activity.getSupportActionBar().getTitle());
	}
}
