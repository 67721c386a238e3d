/*
 * Stand-in for Google Analytics v3 for Android (not the real library): nothing leaves the device.
 * Trackers log their hits unless the app opted out or runs dry.
 */
package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class GoogleAnalytics {

	private static GoogleAnalytics instance;

	private final Map<String, Tracker> trackers = new HashMap<String, Tracker>();
	private boolean dryRun;
	private boolean appOptOut;

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleAnalytics();
		}
		return instance;
	}

	public synchronized Tracker getTracker(String trackingId) {
		if (!trackers.containsKey(trackingId)) {
			trackers.put(trackingId, new Tracker(this, trackingId));
		}
		return trackers.get(trackingId);
	}

	public void setDryRun(boolean dryRun) {
		this.dryRun = dryRun;
	}

	public boolean isDryRun() {
		return dryRun;
	}

	public void setAppOptOut(boolean appOptOut) {
		this.appOptOut = appOptOut;
	}

	public boolean getAppOptOut() {
		return appOptOut;
	}
}
