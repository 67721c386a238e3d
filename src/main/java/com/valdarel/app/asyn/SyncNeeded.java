/*
 * Checks in the background whether the server's content differs from the local store. If it does,
 * the check sets a flag and rebuilds the activity's options menu. doInBackground fetches five
 * status documents through ServiceController and compares each count with Db4oHelper's count of
 * the matching type. onPostExecute then sets MainApplication's sync flag and asks MainActivity to
 * recreate its menu, so BaseSlidingFragmentActivity adds the Sync item. The once-per-process guard
 * lives in MainApplication and is shared with every later instance.
 */
package com.valdarel.app.asyn;

import android.os.AsyncTask;
import android.util.Log;

import com.valdarel.app.MainActivity;
import com.valdarel.app.MainApplication;
import com.valdarel.app.db.Db4oHelper;
import com.valdarel.app.model.AppProperties;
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

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs once per process: compares the server's status counts with the stored counts the way
 * SyncTask's steps do, and shows the Sync action when any of them differ. Without a server nothing
 * changes.
 */
public class SyncNeeded extends AsyncTask<Void, Void, Boolean> {
	private final String TAG = getClass().getName();
	private MainActivity mainActivity;
	private Db4oHelper db4oHelper;

	public SyncNeeded(MainActivity mainActivity, Db4oHelper db4oHelper) {
		Log.v(TAG, "SyncNeeded()");
		this.mainActivity = mainActivity;
		this.db4oHelper = db4oHelper;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		if (MainApplication.isInitialSyncExecuted()) {
			return false;
		}
		// The guard is set before any network call, so a check that fails or errors is not retried
		// in the same process. Only an outside reset, such as AppTestSupport.launch, allows it to
		// run again.
		MainApplication.setInitialSyncExecuted(true);
		try {
			ServiceController service = new ServiceController();
			JSONObject sources = new JSONObject(service.get(AppProperties.API_SOURCE_STATUS));
			JSONObject texts = new JSONObject(service.get(AppProperties.API_TEXT_STATUS));
			JSONObject hadith = new JSONObject(service.get(AppProperties.API_HADITH_STATUS));
			JSONObject quran = new JSONObject(service.get(AppProperties.API_QURAN_STATUS));
			JSONObject tefsir = new JSONObject(service.get(AppProperties.API_TEFSIR_STATUS));
			// The server counts the Qur'an rows of both languages, so the stored counts are doubled.
			return differs(sources.getInt("sources"), 1, new Source())
					|| differs(texts.getInt("categories"), 1, new TextCategory())
					|| differs(texts.getInt("texts"), 1, new Text())
					|| differs(hadith.getInt("categories"), 1, new HadithCategory())
					|| differs(hadith.getInt("hadith"), 1, new Hadith())
					|| differs(quran.getInt("quran"), 2, new Quran())
					|| differs(quran.getInt("surah"), 2, new QuranSurah())
					|| differs(quran.getInt("ayah"), 2, new QuranAyah())
					|| differs(tefsir.getInt("tefsir"), 1, new Tefsir());
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Reached only after an IOException or JSONException, so the Sync item stays hidden.
		return false;
	}

	/**
	 * Multiplies the stored count of objects matching the example by factor. The example's fields
	 * are all unset, so it matches every object of its type. For example, 114 stored surahs with
	 * factor 2 match a server count of 228. The || chain stops at the first mismatch, so later
	 * counts are not queried.
	 */
	private boolean differs(int serverCount, int factor, Object example) {
		return serverCount != factor * db4oHelper.countObjects(example);
	}

	@Override
	protected void onPostExecute(Boolean syncNeeded) {
		super.onPostExecute(syncNeeded);
		// When the counts agree nothing happens; the flag is only ever set to true here, never
		// cleared.
		if (syncNeeded) {
			MainApplication.setSyncNeeded(true);
			mainActivity.recreateOptionsMenu();
		}
	}
}
