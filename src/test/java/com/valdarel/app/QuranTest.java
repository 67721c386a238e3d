/*
 * Drives the Qur'an screens through the real activity under Robolectric, with taps, searches and
 * the options and action-mode menus, and checks what the rows, the action bar title, toasts and
 * the stored favorites show. Every test starts from quran(), which launches the app and opens the
 * Qur'an entry of the side menu. The tests then move from the surah list to the ayah list and to
 * the tefsir screen, and go back with onBackPressed followed by settle(). Deleting stored objects
 * between taps is how the empty-data branches are reached.
 */
package com.valdarel.app;

import static com.valdarel.app.AppTestSupport.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.valdarel.app.fragment.QuranAyahFragment;
import com.valdarel.app.fragment.QuranSurahFragment;
import com.valdarel.app.model.Favorite;
import com.valdarel.app.model.QuranAyah;
import com.valdarel.app.model.QuranSurah;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The Qur'an surahs, a surah's ayahs and its tefsir. */
@RunWith(RobolectricTestRunner.class)
public class QuranTest {

	/**
	 * Second ayah of the first surah, as the ayah list shows it with its "2) " prefix; it is used
	 * both as the row to tap and inside the expected favorite and share text.
	 */
	private static final String FATIHA_2 = "2) Drugi ajet prve sure, primjer teksta.";

	@Test
	public void surahsAreListedByNumberSearchedAndOpened() throws Exception {
		MainActivity a = quran();
		assertEquals(asList("1) El-Fatiha", "2) El-Bekare", "3) Ali Imran"), rows(a));

		// Removing the ayahs of surah 3 makes its row lead nowhere, so tapping it must show the
		// sync prompt toast and leave the surah list on screen.
		app(a).getDb4oHelper().deleteAll(new QuranAyah(3));
		tapRow(list(a), "3) Ali Imran");
		assertEquals("Ups, Sinhronizuj opet..", ShadowToast.getTextOfLatestToast());
		assertTrue(content(a) instanceof QuranSurahFragment);

		search(a, "El-Bek", "2) El-Bekare");
		tapRow(list(a), "2) El-Bekare");
		assertTrue(content(a) instanceof QuranAyahFragment);
		assertEquals("Qur'an>El-Bekare", a.getSupportActionBar().getTitle());
		assertEquals(asList("1) Prvi ajet druge sure, primjer teksta.", "2) Drugi ajet druge sure, primjer teksta."),
				rows(a));
		// The options menu only offers Tefsir when the open surah has one stored, and here only
		// surah 1 has one.
		assertNull("no tefsir of surah 2 is stored", item(optionsMenu(a), "Tefsir"));
	}

	@Test
	public void ayahsAreSearchedAndTheTappedOneIsFavoritedOnceAndShared() throws Exception {
		MainActivity a = quran();
		tapRow(list(a), "1) El-Fatiha");
		assertEquals("Qur'an>El-Fatiha", a.getSupportActionBar().getTitle());
		assertEquals(3, rows(a).size());
		assertNotNull(item(optionsMenu(a), "Tefsir"));

		search(a, "drugi", FATIHA_2);
		// Expected stored and shared text: the prefix "Quran  (1, " (two spaces) followed by the
		// tapped row's own text, "2) Drugi ajet...".
		String stored = "Quran  (1, " + FATIHA_2;
		Favorite sample = new Favorite();
		sample.setText(stored);
		tapAction(a, FATIHA_2, "Omiljeni");
		assertEquals("Dodato u omiljene..", ShadowToast.getTextOfLatestToast());
		tapAction(a, FATIHA_2, "Omiljeni");
		assertEquals("Već postoji u omiljenim..", ShadowToast.getTextOfLatestToast());
		// Counting with the sample and then with a blank Favorite shows that the second tap added
		// nothing: one favorite has this text, and one exists in total.
		assertEquals(1, (int) app(a).getDb4oHelper().countObjects(sample));
		assertEquals(1, (int) app(a).getDb4oHelper().countObjects(new Favorite()));

		tapAction(a, FATIHA_2, "Podjeli");
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(stored, send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void tefsirShowsTextDescriptionAndTextAgain() throws Exception {
		MainActivity a = quran();
		tapRow(list(a), "1) El-Fatiha");
		tapItem(optionsMenu(a), "Tefsir");
		String text = "Kratko probno tumačenje prve sure, napisano samo za testiranje.";
		TextView view = (TextView) content(a).getView().findViewById(R.id.textViewOnly);
		assertEquals(text + "\nProbni tefsir.\n\n" + text, view.getText().toString());
		assertEquals("Qur'an>El-Fatiha>Tefsir", a.getSupportActionBar().getTitle());

		// Going back returns to the ayah list of El-Fatiha; the surah is then deleted so that
		// reopening Tefsir finds no text, shows an empty view and keeps the title without
		// ">Tefsir".
		a.onBackPressed();
		settle();
		app(a).getDb4oHelper().deleteAll(new QuranSurah(1));
		tapItem(optionsMenu(a), "Tefsir");
		view = (TextView) content(a).getView().findViewById(R.id.textViewOnly);
		assertEquals("", view.getText().toString());
		assertEquals("Qur'an>El-Fatiha", a.getSupportActionBar().getTitle());
	}

	@Test
	public void leavingWhileSurahsOrAyahsLoadClosesTheSpinner() throws Exception {
		MainActivity a = startApp();
		clickRow(menuList(a), "Qur'an");
		// Leaves immediately after the tap, while the surah list (and below, the ayahs of surah 1)
		// are still loading; leaveAtOnce is expected to fail if the loading spinner stays open.
		leaveAtOnce(a);
		tapMenu(a, "Qur'an");
		clickRow(list(a), "1) El-Fatiha");
		leaveAtOnce(a);
	}

	@Test
	public void previewModeIsSavedAndShapesSurahRowsAyahRowsAndTitle() throws Exception {
		// Each row holds the options menu title, the value stored under "preview", the first surah
		// row, the first ayah row and the action bar title; after each mode the test goes back so
		// the next mode starts from the surah list.
		String[][] modes = {
				{ "Arapski", "arabic", "1) الفاتحة/", "1) جملة تجريبية أولى من المثال الأول", "القرآن>الفاتحة" },
				{ "Arapsko-Bosanski", "arabic-bosnian", "1) الفاتحة/El-Fatiha",
						"1) جملة تجريبية أولى من المثال الأول\nPrvi ajet prve sure, primjer teksta.",
						"القرآن/Qur'an>الفاتحة/El-Fatiha" },
				{ "Bosanski", "bosnian", "1) El-Fatiha", "1) Prvi ajet prve sure, primjer teksta.", "Qur'an>El-Fatiha" } };
		MainActivity a = quran();
		for (String[] mode : modes) {
			tapItem(optionsMenu(a), mode[0]);
			// Mode 0 is the private mode of getSharedPreferences.
			assertEquals(mode[1], a.getSharedPreferences("app_preferences", 0).getString("preview", null));
			assertEquals(3, rows(a).size());
			assertEquals(mode[2], rows(a).get(0));

			// The surah row is tapped by its mode-specific text, which also shows the list was
			// rebuilt in the new mode.
			tapRow(list(a), mode[2]);
			assertEquals(mode[3], rows(a).get(0));
			assertEquals(mode[4], a.getSupportActionBar().getTitle());
			a.onBackPressed();
			settle();
			assertTrue(content(a) instanceof QuranSurahFragment);
		}
	}

	/**
	 * Opens the app and taps the Qur'an menu entry; the surah list is on screen when this returns.
	 */
	private static MainActivity quran() throws Exception {
		MainActivity a = startApp();
		tapMenu(a, "Qur'an");
		return a;
	}

	/**
	 * Tapping a row starts the content fragment's action mode, whose menu then holds the row
	 * actions such as Omiljeni and Podjeli.
	 */
	private static void tapAction(MainActivity a, String row, String action) throws Exception {
		tapRow(list(a), row);
		tapItem(actionModeMenu(content(a)), action);
	}
}
