/*
 * Stand-in for Google Analytics v3's Fields (not the real library): the field names the app uses.
 */
package com.google.analytics.tracking.android;

public class Fields {

	public static final String SCREEN_NAME = "&cd";
}
