/*
 * Stand-in for Google Analytics v3's Tracker (not the real library): a hit is logged with
 * android.util.Log, never sent.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

	private final GoogleAnalytics analytics;
	private final Map<String, String> fields = new HashMap<String, String>();

	Tracker(GoogleAnalytics analytics, String trackingId) {
		this.analytics = analytics;
		fields.put("&tid", trackingId);
	}

	public void set(String key, String value) {
		fields.put(key, value);
	}

	public void send(Map<String, String> hit) {
		if (analytics.getAppOptOut() || analytics.isDryRun()) {
			return;
		}
		Map<String, String> all = new HashMap<String, String>(fields);
		all.putAll(hit);
		Log.i("GAStandIn", "hit " + all);
	}
}
