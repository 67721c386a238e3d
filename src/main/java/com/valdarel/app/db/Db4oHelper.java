/*
 * Adds replace-all sync methods for each model type on top of Db4oController. Each deletes the
 * stored objects matching a freshly constructed example of that type, which deleteAll commits,
 * then stores the new data, committed by storeCollectoin or an explicit commit. Because these are
 * two separate commits, a failure while storing leaves that type emptied in the file.
 */
package com.valdarel.app.db;

import android.util.Log;

import com.valdarel.app.model.Hadith;
import com.valdarel.app.model.HadithCategory;
import com.valdarel.app.model.Quran;
import com.valdarel.app.model.QuranAyah;
import com.valdarel.app.model.QuranSurah;
import com.valdarel.app.model.Source;
import com.valdarel.app.model.Tefsir;
import com.valdarel.app.model.Text;
import com.valdarel.app.model.TextCategory;

import java.util.List;

public class Db4oHelper extends Db4oController {
	private final String TAG = getClass().getName();

	/**
	 * Does not open the database; openCoonnection must run before any sync or query.
	 */
	public Db4oHelper() {
		Log.v(TAG, "ODb4oHelper()");
	}

	public Db4oHelper(String filesDir) {
		super(filesDir);
		Log.v(TAG, "Db4oHelper() - " + filesDir);
	}

//	----------------------------------------------------------------------------
//	TEFSIR
//	----------------------------------------------------------------------------

	public void syncTefsir(List<Tefsir> tefsirs) {
		Log.v(TAG, "syncTefsir() - " + tefsirs.getClass().getName());
		deleteAll(new Tefsir());
		storeCollectoin(tefsirs);
		// storeCollectoin has already committed, so this commit has no pending work from this
		// method.
		commit();
	}

	public void syncQuran(Quran quran) {
		Log.v(TAG, "syncQuran() - " + quran.getClass().getName());
		deleteAll(new Quran());
		// A single store does not commit on its own, so the commit after it is what persists the
		// new Quran together with the objects its cascade settings reach.
		store(quran);
		commit();
	}

	public void syncQuranSurah(List<QuranSurah> quranSurahs) {
		Log.v(TAG, "syncQuranSurah() - " + quranSurahs.getClass().getName());
		deleteAll(new QuranSurah());
		storeCollectoin(quranSurahs);
	}

	public void syncQuranAyah(List<QuranAyah> quranAyahs) {
		Log.v(TAG, "syncQuranAyah() - " + quranAyahs.getClass().getName());
		deleteAll(new QuranAyah());
		storeCollectoin(quranAyahs);
	}

	public void syncHadithCategories(List<HadithCategory> hadithCategories) {
		Log.v(TAG, "syncHadithCategories() - " + hadithCategories.getClass().getName());
		deleteAll(new HadithCategory());
		storeCollectoin(hadithCategories);
	}

	public void syncHadith(List<Hadith> hadiths) {
		Log.v(TAG, "syncHadith() - " + hadiths.getClass().getName());
		deleteAll(new Hadith());
		storeCollectoin(hadiths);
	}

	public void syncTextCategories(List<TextCategory> textCategories) {
		Log.v(TAG, "syncTextCategories() - " + textCategories.getClass().getName());
		deleteAll(new TextCategory());
		storeCollectoin(textCategories);
	}

	public void syncText(List<Text> texts) {
		Log.v(TAG, "syncText() - " + texts.getClass().getName());
		deleteAll(new Text());
		storeCollectoin(texts);
	}

	public void syncSources(List<Source> sources) {
		Log.v(TAG, "syncSources() - " + sources.getClass().getName());
		deleteAll(new Source());
		storeCollectoin(sources);
	}

	public void clearAll() {
		Log.v(TAG, "clearAll");
		// Passes a plain Object as the example, then defragments the file by path.
		deleteAll(new Object());
		defragment();
	}
	
	public <AnyObject> Integer countObjects(AnyObject anyObject) {
		Log.v(TAG, "countObjects() - " + anyObject.getClass().getName());
		// Counts through getAll, so a failed query counts as 0, and the whole result is loaded
		// just to take its size.
		return getAll(anyObject).size();
	}
	
}
