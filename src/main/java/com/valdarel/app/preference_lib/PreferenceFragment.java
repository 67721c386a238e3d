/*
 * Builds a PreferenceManager lazily through a hidden constructor, fills it from an XML resource
 * through hidden methods, and binds the resulting screen to a ListView created in onCreateView.
 * Every hidden member is reached through call, which turns any reflection failure into an
 * IllegalStateException. The preferences must be added before the view is created, since
 * onCreateView binds whatever screen the manager holds at that moment.
 */
package com.valdarel.app.preference_lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * A support-library Fragment that shows a PreferenceScreen inflated from XML in a list. The
 * PreferenceManager members that do this are hidden, so they are reached by reflection.
 */
public class PreferenceFragment extends Fragment {

	/**
	 * Passed to PreferenceManager's hidden (Activity, int) constructor as its int argument.
	 */
	private static final int FIRST_REQUEST_CODE = 100;

	private PreferenceManager preferenceManager;

	public PreferenceManager getPreferenceManager() {
		// The manager is created once and then shared by every later call, so the screen inflated
		// into it is the same one bound to the list. Creating it needs getActivity() to be
		// non-null, so the fragment must already be attached.
		if (preferenceManager == null) {
			try {
				Constructor<PreferenceManager> constructor = PreferenceManager.class
						.getDeclaredConstructor(Activity.class, int.class);
				constructor.setAccessible(true);
				preferenceManager = constructor.newInstance(getActivity(), FIRST_REQUEST_CODE);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		return preferenceManager;
	}

	/**
	 * Shows the preferences of the XML resource. They replace those shown before, so a view made
	 * again (as after back) doesn't list them twice.
	 */
	public void addPreferencesFromResource(int preferencesResId) {
		// A null root makes the manager inflate a fresh screen rather than add to an existing one.
		PreferenceScreen screen = (PreferenceScreen) call(getPreferenceManager(), "inflateFromResource",
				new Class<?>[] { Context.class, int.class, PreferenceScreen.class },
				getActivity(), preferencesResId, null);
		call(getPreferenceManager(), "setPreferences", new Class<?>[] { PreferenceScreen.class }, screen);
	}

	public PreferenceScreen getPreferenceScreen() {
		return (PreferenceScreen) call(getPreferenceManager(), "getPreferenceScreen", new Class<?>[0]);
	}

	/** The list the screen is bound to: it shows the preferences and hands their clicks on. */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView list = new ListView(getActivity());
		list.setId(android.R.id.list);
		// With no screen set, getPreferenceScreen returns null, and call then fails on the null
		// target with an IllegalStateException.
		call(getPreferenceScreen(), "bind", new Class<?>[] { ListView.class }, list);
		return list;
	}

	private static Object call(Object target, String name, Class<?>[] types, Object... args) {
		try {
			// getDeclaredMethod looks only at the runtime class itself, not its superclasses, so
			// the name and parameter types must match a method that class declares.
			Method method = target.getClass().getDeclaredMethod(name, types);
			method.setAccessible(true);
			return method.invoke(target, args);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
