/*
 * Exercises Db4oHelper against a fresh database in a temporary folder for each test. It covers
 * query by example, when stored objects become visible, updates by object identity, sync limited
 * to one type, and data surviving a reconnect.
 */
package com.valdarel.app;

import static org.junit.Assert.*;

import com.valdarel.app.db.Db4oHelper;
import com.valdarel.app.model.Favorite;
import com.valdarel.app.model.QuranAyah;
import com.valdarel.app.model.QuranSurah;
import com.valdarel.app.model.Tefsir;

import java.io.File;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The database layer, Db4oHelper over the embedded object store. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Db4oHelper open() {
		return new Db4oHelper(folder.getRoot().getPath());
	}

	private static Favorite favorite(String text) {
		Favorite favorite = new Favorite();
		favorite.setText(text);
		return favorite;
	}

	@Test
	public void queryByExampleMatchesOnlyTheFieldsTheExampleSets() {
		Db4oHelper db = open();
		db.storeAndCommit(new QuranAyah(1, 1, "a", "prvi", null));
		db.storeAndCommit(new QuranAyah(1, 2, "b", "drugi", null));
		db.storeAndCommit(new QuranAyah(2, 1, "c", "treći", null));
		db.storeAndCommit(new QuranSurah(1));

		// Only the surah number is set, so ayahs 1:1 and 1:2 match and 2:1 does not. new Object()
		// matches every stored object: three ayahs plus one surah make four.
		assertEquals(2, db.getAll(new QuranAyah(1)).size());
		assertEquals(3, (int) db.countObjects(new QuranAyah()));
		assertEquals(4, (int) db.countObjects(new Object()));
		assertEquals("treći", db.get(new QuranAyah(2)).getBosnianTranslation());
		assertTrue(db.doesExists(new QuranAyah(2)));
		assertFalse(db.doesExists(new QuranAyah(9)));
		try {
			// get takes the first match, so an empty result throws IndexOutOfBoundsException
			// rather than returning null.
			db.get(new QuranAyah(9));
			fail();
		} catch (IndexOutOfBoundsException expected) {
		}
	}

	@Test
	public void getAllAndCountsSeeCommittedObjectsOnly() {
		Db4oHelper db = open();
		db.store(favorite("a"));

		// Before commit, countObjects and doesExists miss the stored favourite, while get already
		// finds it.
		assertEquals(0, (int) db.countObjects(new Favorite()));
		assertFalse(db.doesExists(favorite("a")));
		assertEquals("a", db.get(favorite("a")).getText());
		db.commit();
		assertEquals(1, (int) db.countObjects(new Favorite()));
	}

	@Test
	public void storingAgainUpdatesAndDeleteRemoves() {
		Db4oHelper db = open();
		Favorite favorite = favorite("a");
		db.storeAndCommit(favorite);
		favorite.setText("b");
		// Storing the same instance again rewrites its object instead of adding a second one, so
		// the count stays at 1.
		db.storeAndCommit(favorite);

		assertEquals(1, (int) db.countObjects(new Favorite()));
		assertTrue(db.doesExists(favorite("b")));
		db.delete(db.get(favorite("b")));
		assertEquals(0, (int) db.countObjects(new Favorite()));
	}

	@Test
	public void syncReplacesTheObjectsOfItsTypeOnly() {
		Db4oHelper db = open();
		db.storeCollectoin(Arrays.asList(new QuranSurah(1), new QuranSurah(2)));
		db.storeAndCommit(new Tefsir(1));

		// Replaces all stored surahs with the given list, so two become one, and the tefsir object
		// is left alone.
		db.syncQuranSurah(Arrays.asList(new QuranSurah(5)));
		assertEquals(1, (int) db.countObjects(new QuranSurah()));
		assertTrue(db.doesExists(new QuranSurah(5)));
		assertEquals(1, (int) db.countObjects(new Tefsir()));
	}

	@Test
	public void committedObjectsOutliveTheConnectionAndClearAllEmptiesTheFile() {
		Db4oHelper db = open();
		db.storeAndCommit(favorite("kept"));
		db.store(favorite("lost"));
		// Closing drops the uncommitted "lost" favourite; only "kept" comes back after reopening.
		db.closeConnection();
		db.openCoonnection();

		assertTrue(db.doesExists(favorite("kept")));
		assertFalse(db.doesExists(favorite("lost")));
		File file = new File(folder.getRoot(), "DataBase.db4o");
		// totalDbSize reports the file's length, and clearAll deletes every object and makes the
		// file smaller.
		assertEquals(file.length(), db.totalDbSize());
		long full = file.length();
		db.clearAll();
		assertEquals(0, (int) db.countObjects(new Object()));
		assertTrue(file.length() < full);
	}
}
