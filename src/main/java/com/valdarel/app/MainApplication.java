/*
 * Keeps process-wide state: the database helper, the sync flags, the last visible list position
 * and the analytics tracker. onCreate opens the helper first, and only if the database file
 * already exists. It then sets up analytics: debug mode makes the tracker a dry run, and release
 * builds follow a stored opt-out preference that is watched for changes. The sync flags and the
 * tracker are static, so they can be reached without the application object. onTerminate closes
 * the helper's connection.
 */
package com.valdarel.app;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.valdarel.app.db.Db4oHelper;
import com.valdarel.app.model.AppProperties;

import java.io.File;

public class MainApplication extends Application {

	private final String TAG = this.getClass().getName();

	private Db4oHelper db4oHelper;

	/**
	 * Static, so every caller shares these flags, and they reset only when the process restarts.
	 */
	private static Boolean initialSyncExecuted = false;
	private static Boolean syncNeeded = false;

	/**
	 * Null until a caller stores a position; nothing here gives it a default.
	 */
	private Integer lastVisibleListItem = null;

	private static Tracker mTracker;
	private static GoogleAnalytics mGa;

	private static final String GA_PROPERTY_ID = "UA-00000000-0";

	// Dispatch period in seconds
	private static final int GA_DISPATCH_PERIOD = 30;

	private static final String TRACKING_PREF_KEY = "trackingPreference";

	// SharedPreferences keeps its listeners only weakly, so this one is held here.
	private SharedPreferences.OnSharedPreferenceChangeListener trackingListener;

	@Override
	public void onCreate() {
		super.onCreate();
		Log.v(TAG, "onCreate()");

		// getDb4oHelper returns null if the database file was missing at this point.
		initalizeDbHelper();

		initializeGa();

	}

	@Override
	public void onTerminate() {
		Log.v(TAG, "onTerminate()");

		// The helper is null when the database was missing at start or its constructor threw, so
		// the close is guarded.
		if (db4oHelper != null) {
			db4oHelper.closeConnection();
		}

		super.onTerminate();
	}

	public Db4oHelper getDb4oHelper() {
		return db4oHelper;
	}

	public void setDb4oHelper(Db4oHelper db4oHelper) {
		this.db4oHelper = db4oHelper;
	}

	public static Tracker getGaTracker() {
		return mTracker;
	}

	public static GoogleAnalytics getGaInstance() {
		return mGa;
	}

	public Integer getLastVisibleListItem() {
		return lastVisibleListItem;
	}

	public void setLastVisibleListItem(Integer lastVisibleListItem) {
		this.lastVisibleListItem = lastVisibleListItem;
	}

	public static Boolean isInitialSyncExecuted() {
		return initialSyncExecuted;
	}

	public static void setInitialSyncExecuted(Boolean initialSyncExecuted) {
		MainApplication.initialSyncExecuted = initialSyncExecuted;
	}

	public static Boolean isSyncNeeded() {
		return syncNeeded;
	}

	public static void setSyncNeeded(Boolean syncNeeded) {
		MainApplication.syncNeeded = syncNeeded;
	}

	private void initializeGa() {
		Log.v(TAG, "initializeGa()");

		mGa = GoogleAnalytics.getInstance(this);
		mTracker = mGa.getTracker(GA_PROPERTY_ID);

		// A dry run sends nothing. In release builds, opt-out follows the stored tracking
		// preference at every launch, and a later change to it sets it again.
		if (AppProperties.debugMode) {
			mGa.setDryRun(true);
		} else {
			mGa.setDryRun(false);
			// An unset preference reads as false, so tracking is on by default.
			mGa.setAppOptOut(PreferenceManager.getDefaultSharedPreferences(this)
					.getBoolean(TRACKING_PREF_KEY, false));
		}

		// Set dispatch period.
		GAServiceManager.getInstance()
				.setLocalDispatchPeriod(GA_DISPATCH_PERIOD);

		SharedPreferences userPrefs = PreferenceManager
				.getDefaultSharedPreferences(this);

		userPrefs
				.registerOnSharedPreferenceChangeListener(trackingListener = new SharedPreferences.OnSharedPreferenceChangeListener() {

					@Override
					public void onSharedPreferenceChanged(
							SharedPreferences sharedPreferences, String key) {

						// Turn on or off tracking based on app settings.
						if (key.equals(TRACKING_PREF_KEY)) {
							// Only the tracking key matters; its new value, false when removed, is
							// applied even in debug mode, where the dry run already stops sending.
							GoogleAnalytics.getInstance(
									getApplicationContext()).setAppOptOut(
									sharedPreferences
											.getBoolean(key, false));
						}
					}

				});

	}

	public void initalizeDbHelper() {
		Log.v(TAG, "initateDbHelper()");
		// The file is looked up under the same name the activity checks before extracting.
		File f = getDatabasePath(AppProperties.dbFileName);

		if (f.exists()) {
			Log.v(TAG, "initateDbHelper() - db initialized");

			File fileDir = new File(getApplicationContext().getFilesDir()
					.toString());
			try {
				// The directory is built as the files directory's parent plus /databases, so a
				// files directory /data/data/pkg/files gives /data/data/pkg/databases.
				String dbPath = fileDir.getParent().toString() + "/databases";
				db4oHelper = new Db4oHelper(dbPath);
			} catch (Exception ex) {
				// A failure is only printed and leaves db4oHelper null, so callers must handle a
				// null helper.
				ex.printStackTrace();
			}
		} else {
			// The helper stays null here; setDb4oHelper or a later call to this method can supply
			// it.
			Log.v(TAG, "initateDbHelper() - db NOT initialized");
		}
	}

}
