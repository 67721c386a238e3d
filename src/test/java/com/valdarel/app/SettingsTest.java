/*
 * Tests the settings screen, the simple settings screen and the feedback form. Each test works the
 * real activity by tapping preference rows, buttons and dialog buttons, then reads toasts, dialog
 * messages, stored counts and the feedback file written by the local API server. Background tasks
 * report back through dialogs and toasts, so the helpers wait for these before asserting.
 * openSettings first closes the "done" dialog left by the startup unpack, so that later dialog
 * lookups see only dialogs raised by the test.
 */
package com.valdarel.app;

import static com.valdarel.app.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.valdarel.app.fragment.FeedbackFragment;
import com.valdarel.app.fragment.SettingsFragment;
import com.valdarel.app.fragment.SettingsSimpleFragment;
import com.valdarel.app.model.Hadith;
import com.valdarel.app.model.QuranSurah;
import com.valdarel.app.model.Text;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Settings, simple settings and the feedback form. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * Checks that every informational preference opens its dialog, and that the feedback
	 * preference switches the content fragment.
	 */
	@Test
	public void settingsShowAboutTermsDatabaseInfoAndFeedback() throws Exception {
		MainActivity activity = openSettings();
		assertTrue(content(activity) instanceof SettingsFragment);
		assertEquals("Podešavanja", activity.getSupportActionBar().getTitle());
		tapPref(activity, "aboutUs");
		confirm(activity, R.string.about, R.string.about_text);
		tapPref(activity, "termsOfUse");
		confirm(activity, R.string.terms, R.string.terms_text);
		tapPref(activity, "databaseInfo");
		// The database info dialog lists the count of each stored type; the size may use either a
		// dot or a comma as its decimal separator, e.g. "12,5 Kb" or "12 Kb".
		String info = dialogWhenShown(activity, R.string.data_base_info);
		assertTrue(info, info.matches("Qurana: 1\nSura: 3\nAjeta: 7\nTefsira: 1\nKategorija hadisa: 2\nHadisa: 3\n"
				+ "Kategorija tekstova: 2\nTekstova: 3\nOmiljenih: 0\nVeličina baze: \\d+([.,]\\d+)? Kb"));
		tapPref(activity, "sendFeedback");
		assertTrue(content(activity) instanceof FeedbackFragment);
		activity.onBackPressed();
		settle();
		// After going back from feedback, the settings list is shown again with its 7 preferences.
		assertEquals(7, ((ListView) content(activity).getView().findViewById(android.R.id.list)).getAdapter().getCount());
	}

	@Test
	public void deleteAllEmptiesTheDatabaseAndResetUnpacksItAgain() throws Exception {
		MainActivity activity = openSettings();
		tapPref(activity, "deleteAll");
		// deleteAll asks for confirmation, runs in the background and reports with a toast;
		// afterwards both texts and surahs are empty.
		confirm(activity, R.string.delete, R.string.this_may_take);
		assertToast(activity.getString(R.string.done));
		assertEquals(0, (int) app(activity).getDb4oHelper().countObjects(new Text()));
		assertEquals(0, (int) app(activity).getDb4oHelper().countObjects(new QuranSurah()));

		tapPref(activity, "reset");
		// Reset reports through a dialog titled like the database info, whose message is "done";
		// after it the bundled 3 surahs are back.
		confirm(activity, R.string.extract_data, R.string.extract_data_again);
		assertEquals(activity.getString(R.string.done), dialogWhenShown(activity, R.string.data_base_info));
		assertEquals(3, (int) app(activity).getDb4oHelper().countObjects(new QuranSurah()));
	}

	@Test
	public void trackingCheckboxOptsOutOfAnalytics() throws Exception {
		MainActivity activity = openSettings();
		System.gc(); // the app has run a while
		// Each tap flips the checkbox, and the analytics opt-out follows its new value.
		tapPref(activity, "trackingPreference");
		assertTrue(GoogleAnalytics.getInstance(activity).getAppOptOut());
		tapPref(activity, "trackingPreference");
		assertFalse(GoogleAnalytics.getInstance(activity).getAppOptOut());
	}

	@Test
	public void aStoredOptOutHoldsAtTheNextStart() throws Exception {
		MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
		// The stored preference says opt out while analytics is set to opted in, so only the
		// application's onCreate can bring the opt-out back.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("trackingPreference", true).commit();
		GoogleAnalytics.getInstance(app).setAppOptOut(false);
		app.onCreate();
		assertTrue(GoogleAnalytics.getInstance(app).getAppOptOut());
	}

	@Test
	public void settingsUseTheReopenedDatabaseAfterReset() throws Exception {
		MainActivity activity = openSettings();
		// The reset closes and reopens the database; the info shown afterwards must come from the
		// reopened one and still count the bundled 1 Qur'an and 3 surahs.
		tapPref(activity, "reset");
		confirm(activity, R.string.extract_data, R.string.extract_data_again);
		dialogWhenShown(activity, R.string.data_base_info);
		tapPref(activity, "databaseInfo");
		String info = dialogWhenShown(activity, R.string.data_base_info);
		assertTrue(info, info.startsWith("Qurana: 1\nSura: 3\n"));
	}

	@Test
	public void simpleSettingsButtonsShowDialogsSyncAndFeedback() throws Exception {
		MainActivity activity = startApp();
		// Waits for and closes the startup unpack's "done" dialog before switching fragments.
		dialogWhenShown(activity, R.string.data_base_info);
		activity.switchFragment(new SettingsSimpleFragment());
		settle();
		View view = content(activity).getView();
		assertEquals("Podešavanja", activity.getSupportActionBar().getTitle());
		// The simple screen hides the delete button and its label.
		assertEquals(View.GONE, view.findViewById(R.id.buttonDelete).getVisibility());
		assertEquals(View.GONE, view.findViewById(R.id.textViewDelete).getVisibility());
		click(view, R.id.buttonAboutUs);
		confirm(activity, R.string.about, R.string.about_text);
		click(view, R.id.buttonTerms);
		confirm(activity, R.string.terms, R.string.terms_text);
		click(view, R.id.buttoInfo);
		assertTrue(dialogWhenShown(activity, R.string.data_base_info).startsWith("Qurana: 1\nSura: 3\n"));
		click(view, R.id.buttonSync);
		confirm(activity, R.string.sync, R.string.operation_may_take);
		assertToast(activity.getString(R.string.done));
		// The bundled database holds 3 texts and 3 hadith (see the info line above); syncing with
		// the local server raises each to 4.
		assertEquals(4, (int) app(activity).getDb4oHelper().countObjects(new Text()));
		assertEquals(4, (int) app(activity).getDb4oHelper().countObjects(new Hadith()));
		click(view, R.id.buttonFeedback);
		assertTrue(content(activity) instanceof FeedbackFragment);
	}

	@Test
	public void feedbackIsPostedWithEveryFieldAndTheFormClears() throws Exception {
		MainActivity activity = openFeedback();
		// The nano time makes the text unique to this run, and the Bosnian letters check that the
		// post keeps UTF-8.
		String text = "Hvala, sve radi! čćžšđ " + System.nanoTime();
		View form = fill(activity, "Amra", "amra@example.com", text);
		((RatingBar) form.findViewById(R.id.rbFeedback)).setRating(4);
		tapItem(optionsMenu(activity), "Pošalji");
		assertToast(activity.getString(R.string.thanks_for_feedback));
		// The server appends one tab-separated key=value line per post, so the newest line belongs
		// to this post. The expected line pairs the rating of 4 with urgent=8.0 and has a
		// timestamp in yyyy-MM-dd HH:mm:ss form.
		List<String> lines = Files.readAllLines(FEEDBACK_FILE, StandardCharsets.UTF_8);
		assertTrue(lines.get(lines.size() - 1), lines.get(lines.size() - 1).matches("id_category=8\tusername=Amra\tmail=amra@example.com\ttext="
				+ text + "\tclient_date_time=\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\turgent=8.0\tlike=false\tapproved=false"));
		// After a successful send the text fields are cleared and the rating is back at 2.5.
		for (int id : new int[] { R.id.etUserrName, R.id.etMail, R.id.etFeedback }) {
			assertEquals("", ((EditText) form.findViewById(id)).getText().toString());
		}
		assertEquals(2.5f, ((RatingBar) form.findViewById(R.id.rbFeedback)).getRating(), 0);
	}

	@Test
	public void feedbackFormRefusesIncompleteInputAndReportsNoConnection() throws Exception {
		MainActivity activity = openFeedback();
		// File size before the attempts, so the end of the test can show that nothing reached the
		// server.
		long stored = Files.exists(FEEDBACK_FILE) ? Files.size(FEEDBACK_FILE) : 0;
		// Each case holds name, mail, text and the expected toast: whitespace only in every field,
		// a mail without a domain, and a text of only whitespace.
		String[][] cases = {
				{ " ", "", "  ", activity.getString(R.string.pls_input_required) },
				{ "Amra", "amra@", "tekst", "Laziro si mail.." },
				{ "Amra", "amra@example.com", " ", "Nemosh poslati prazan feedback.." } };
		for (String[] c : cases) {
			fill(activity, c[0], c[1], c[2]);
			tapItem(optionsMenu(activity), "Pošalji");
			assertEquals(c[0] + "/" + c[1] + "/" + c[2], c[3], ShadowToast.getTextOfLatestToast());
		}
		noServer();
		// An empty name and mail with some text passes the form's checks, so this attempt reaches
		// the send and fails only because no server is running.
		View form = fill(activity, "", "", "Samo tekst");
		tapItem(optionsMenu(activity), "Pošalji");
		assertToast(activity.getString(R.string.pls_check_internet_connection));
		// On a failed send the text stays in the form, so the user can try again.
		assertEquals("Samo tekst", ((EditText) form.findViewById(R.id.etFeedback)).getText().toString());
		assertEquals(stored, Files.exists(FEEDBACK_FILE) ? Files.size(FEEDBACK_FILE) : 0);
	}

	@Test
	public void leavingWhileFeedbackIsSentShowsNoReply() throws Exception {
		MainActivity activity = openFeedback();
		fill(activity, "Amra", "", "Poslano, pa otišla.");
		// Invoking the menu item's "invoke" by reflection starts the send without the settle()
		// that tapItem adds, so the test can leave while the send still runs.
		ReflectionHelpers.callInstanceMethod(item(optionsMenu(activity), "Pošalji"), "invoke");
		leaveAtOnce(activity);
		// The post still reaches the server after the screen is gone; the final settle() runs any
		// reply callbacks, which must not fail.
		waitUntil(() -> Files.readString(FEEDBACK_FILE).contains("Poslano, pa otišla."));
		settle();
	}

	/**
	 * Closes the startup "done" dialog before opening Podešavanja, so that later tests see only
	 * their own dialogs.
	 */
	private static MainActivity openSettings() throws Exception {
		MainActivity activity = startApp();
		dialogWhenShown(activity, R.string.data_base_info);
		tapMenu(activity, "Podešavanja");
		return activity;
	}

	/**
	 * Opens the feedback form through its settings preference, the same path a user takes.
	 */
	private static MainActivity openFeedback() throws Exception {
		MainActivity activity = openSettings();
		tapPref(activity, "sendFeedback");
		return activity;
	}

	/**
	 * Writes the three form fields and returns the form view, so callers can read the fields or
	 * set the rating.
	 */
	private static View fill(MainActivity activity, String name, String mail, String text) {
		View form = content(activity).getView();
		((EditText) form.findViewById(R.id.etUserrName)).setText(name);
		((EditText) form.findViewById(R.id.etMail)).setText(mail);
		((EditText) form.findViewById(R.id.etFeedback)).setText(text);
		return form;
	}

	/**
	 * Clicks the view with this id, then settles so that its dialogs or fragment switch are
	 * visible.
	 */
	private static void click(View view, int id) throws Exception {
		view.findViewById(id).performClick();
		settle();
	}

	/** Taps the preference's row of the settings list as a user's tap does. */
	private static void tapPref(MainActivity activity, String key) throws Exception {
		// The list's items are the Preference objects themselves, so rows are matched by key; the
		// position doubles as the row id in performItemClick.
		ListView list = (ListView) content(activity).getView().findViewById(android.R.id.list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (key.equals(((Preference) list.getAdapter().getItem(i)).getKey())) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				settle();
				return;
			}
		}
		// Reached only when no row has the key.
		throw new AssertionError("no preference " + key);
	}

	/** Checks the dialog on screen and taps its positive button. */
	private static void confirm(MainActivity activity, int title, int message) throws Exception {
		// Uses the most recent dialog, so it must be called right after the step that opens the
		// dialog.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(activity.getString(title), shadowOf(dialog).getTitle().toString());
		assertEquals(activity.getString(message), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
	}

	/** Waits for a dialog with the title, closes it and gives its message. */
	private static String dialogWhenShown(MainActivity activity, int title) throws Exception {
		waitUntil(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			// String.valueOf turns a missing title into "null", which never equals a resource
			// string, instead of failing.
			return d != null && d.isShowing() && activity.getString(title).equals(String.valueOf(shadowOf(d).getTitle()));
		});
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Closing the dialog before reading its message keeps it from lingering and being taken
		// for the next test's dialog.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		return shadowOf(dialog).getMessage().toString();
	}

	/** Waits for the toast; background tasks show theirs when they end. */
	private static void assertToast(String expected) throws Exception {
		try {
			waitUntil(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
		} catch (AssertionError timedOut) {
			// On a timeout this assertEquals reports the expected and actual toast; if the toast
			// did match by now, the timeout is still thrown.
			assertEquals(expected, ShadowToast.getTextOfLatestToast());
			throw timedOut;
		}
	}
}
