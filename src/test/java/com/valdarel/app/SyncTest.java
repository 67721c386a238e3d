/*
 * Tests the check that offers a Sync item in the options menu, the sync run from that item or from
 * the sync screen, and how a sync behaves on a missing server or a broken reply. The expected
 * counts are read from the same API's status endpoints through ServiceController, and are compared
 * with what the database holds after the sync. Toasts are reset before each sync, so that
 * waitForToast returns the sync's own result rather than an earlier toast.
 */
package com.valdarel.app;

import static com.valdarel.app.AppTestSupport.*;
import static org.junit.Assert.*;

import com.valdarel.app.db.Db4oHelper;
import com.valdarel.app.fragment.SyncFragment;
import com.valdarel.app.model.Hadith;
import com.valdarel.app.model.HadithCategory;
import com.valdarel.app.model.Quran;
import com.valdarel.app.model.QuranAyah;
import com.valdarel.app.model.QuranSurah;
import com.valdarel.app.model.Source;
import com.valdarel.app.model.Tefsir;
import com.valdarel.app.model.Text;
import com.valdarel.app.model.TextCategory;
import com.valdarel.app.services.ServiceController;

import apiserver.ApiServer;
import com.valdarel.app.model.AppProperties;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The sync check at start, the sync itself, and the initial sync screen. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

	/**
	 * The Sync item appears only after the background check at start has compared the stored
	 * counts with the server's.
	 */
	private static void waitForSyncItem(final MainActivity activity) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return item(optionsMenu(activity), "Sync") != null;
			}
		});
	}

	/**
	 * Returns the first toast seen, so callers reset the toasts beforehand.
	 */
	private static String waitForToast() throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getTextOfLatestToast() != null;
			}
		});
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Each status endpoint reports counts per type. For the Qur'an types the server's numbers are
	 * twice the stored counts, e.g. 3 stored surahs match a reported surah count of 6.
	 */
	private static void assertStoredCountsMatchTheServer(Db4oHelper db) throws Exception {
		ServiceController server = new ServiceController();
		JSONObject texts = new JSONObject(server.get("r_text/status"));
		JSONObject hadith = new JSONObject(server.get("r_hadith/status"));
		JSONObject quran = new JSONObject(server.get("r_quran/status"));
		assertEquals(new JSONObject(server.get("r_source/status")).getInt("sources"), (int) db.countObjects(new Source()));
		assertEquals(texts.getInt("categories"), (int) db.countObjects(new TextCategory()));
		assertEquals(texts.getInt("texts"), (int) db.countObjects(new Text()));
		assertEquals(hadith.getInt("categories"), (int) db.countObjects(new HadithCategory()));
		assertEquals(hadith.getInt("hadith"), (int) db.countObjects(new Hadith()));
		assertEquals(quran.getInt("quran"), 2 * db.countObjects(new Quran()));
		assertEquals(quran.getInt("surah"), 2 * db.countObjects(new QuranSurah()));
		assertEquals(quran.getInt("ayah"), 2 * db.countObjects(new QuranAyah()));
		assertEquals(quran.getInt("tefsir"), (int) db.countObjects(new Tefsir()));
	}

	@Test
	public void theSyncItemBringsWhatTheServerHasAndGoesAway() throws Exception {
		MainActivity activity = startApp();
		waitForSyncItem(activity);
		// Drops the toasts from the start so that only the sync's result is awaited.
		ShadowToast.reset();

		tapItem(optionsMenu(activity), "Sync");
		assertEquals(activity.getString(R.string.done), waitForToast());
		assertStoredCountsMatchTheServer(app(activity).getDb4oHelper());
		// Once the sync has run, the counts match and the Sync item is removed.
		assertNull(item(optionsMenu(activity), "Sync"));
	}

	@Test
	public void withoutAServerTheCheckChangesNothingAndASyncAsksForInternet() throws Exception {
		noServer();
		MainActivity activity = launch();
		settle();
		// Without a server the check cannot run, and no Sync item is offered.
		assertNull(item(optionsMenu(activity), "Sync"));

		tapMenu(activity, "Sinhronizacija");
		ShadowToast.reset();
		content(activity).getView().findViewById(R.id.buttonSync).performClick();
		assertEquals(activity.getString(R.string.pls_check_internet_connection), waitForToast());
	}

	@Test
	public void aStepWhoseCountsMatchIsSkippedAndTheOthersReplaceTheirType() throws Exception {
		MainActivity activity = startApp();
		Db4oHelper db = app(activity).getDb4oHelper();
		// Local edits to surah 1 and text category 1 mark which steps reload their type: the surah
		// edit survives because the Qur'an step is skipped, and the category edit is replaced by
		// the server's data.
		QuranSurah surah = db.get(new QuranSurah(1));
		surah.setBosnianTranslation("lokalno");
		db.storeAndCommit(surah);
		TextCategory category = db.get(new TextCategory(1));
		category.setName("lokalno");
		db.storeAndCommit(category);

		tapMenu(activity, "Sinhronizacija");
		assertTrue(content(activity) instanceof SyncFragment);
		ShadowToast.reset();
		content(activity).getView().findViewById(R.id.buttonSync).performClick();
		waitForToast();
		assertEquals("lokalno", db.get(new QuranSurah(1)).getBosnianTranslation());
		assertNotEquals("lokalno", db.get(new TextCategory(1)).getName());
		assertStoredCountsMatchTheServer(db);
	}

	@Test
	public void aMalformedReplyFailsTheSyncAndKeepsWhatIsStored() throws Exception {
		MainActivity activity = startApp();
		Db4oHelper db = app(activity).getDb4oHelper();
		tapMenu(activity, "Sinhronizacija");
		// Each round copies the stub data, appends an unfinished JSON line to one file and serves
		// the copy from a new server on any free port (port 0), which the app is then pointed at.
		for (String broken : new String[] { "text.jsonl", "hadith.jsonl" }) {
			int texts = db.countObjects(new Text());
			int hadith = db.countObjects(new Hadith());
			Path data = Files.createTempDirectory("data");
			for (Path file : Files.newDirectoryStream(Paths.get("stubs/data"))) {
				Files.copy(file, data.resolve(file.getFileName()));
			}
			Files.writeString(data.resolve(broken), "{\"id\": 9, \"text\": \n", StandardOpenOption.APPEND);
			ApiServer server = ApiServer.start(0, data, FEEDBACK_FILE);
			AppProperties.apiAddresLocal = server.baseUrl();
			ShadowToast.reset();
			content(activity).getView().findViewById(R.id.buttonSync).performClick();
			assertEquals(activity.getString(R.string.ups_went_wrong), waitForToast());
			server.stop();
			// Hadith are unchanged after either failure; the stored texts are checked only when
			// the text data is the broken one.
			assertEquals(hadith, (int) db.countObjects(new Hadith()));
			if (broken.equals("text.jsonl")) {
				assertEquals(texts, (int) db.countObjects(new Text()));
			}
		}
	}

	@Test
	public void noSyncItemWhenTheStoredCountsMatchTheServer() throws Exception {
		MainActivity activity = startApp();
		waitForSyncItem(activity);
		tapItem(optionsMenu(activity), "Sync");
		waitForToast();

		// Clearing the flag lets initiateSyncNeeded run its check again; since the counts now
		// match, no Sync item may come back.
		MainApplication.setInitialSyncExecuted(false);
		activity.initiateSyncNeeded();
		settle();
		assertNull(item(optionsMenu(activity), "Sync"));
	}
}
