/*
 * Drives the app in Robolectric tests against a local stub of the API. Tests call startApp, or
 * noServer and then launch, and move through the app with tapMenu, tapRow and tapItem. They read
 * the state back with content, rows, optionsMenu and actionModeMenu. Most actions end with settle,
 * which alternates sleeping and running the main looper so background tasks and their results land
 * before the test goes on. The server and AppProperties are static and shared by every test in one
 * JVM.
 */
package com.valdarel.app;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;

import apiserver.ApiServer;
import com.actionbarsherlock.widget.SearchView;
import com.valdarel.app.fragment.FavoriteFragment;
import com.valdarel.app.model.AppProperties;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Starts the app as its host does and taps through it as a user would. */
public class AppTestSupport {

	/**
	 * A path relative to the working directory; the stub server writes the feedback it receives
	 * here.
	 */
	public static final Path FEEDBACK_FILE = Paths.get("target/feedback-test.txt");
	private static ApiServer server;

	/** Points the app at the API replacement, on a free port of this machine. */
	public static ApiServer server() throws IOException {
		if (server == null) {
			// Port 0 lets the system pick a free port. The server is started once and reused, but
			// AppProperties is reassigned on every call because noServer may have changed it.
			server = ApiServer.start(0, Paths.get("stubs/data"), FEEDBACK_FILE);
		}
		AppProperties.apiServerCurrent = AppProperties.ApiServers.Local;
		AppProperties.apiAddresLocal = server.baseUrl();
		return server;
	}

	/** Points the app at a port where no server listens. */
	public static void noServer() {
		AppProperties.apiServerCurrent = AppProperties.ApiServers.Local;
		AppProperties.apiAddresLocal = "http://127.0.0.1:9/index.php/rest/";
	}

	/** Starts MainActivity with the API replacement running. */
	public static MainActivity startApp() throws Exception {
		server();
		return launch();
	}

	/** Starts MainActivity as the launcher does and waits for the first-start unpacking. */
	public static MainActivity launch() throws Exception {
		// Both flags are process-wide and survive from earlier tests. If left set, the new
		// activity would skip the sync check or show a stale Sync item.
		MainApplication.setInitialSyncExecuted(false);
		MainApplication.setSyncNeeded(false);
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// getDb4oHelper stays null until the first-start unpacking has finished.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return app(activity).getDb4oHelper() != null;
			}
		});
		return activity;
	}

	public static MainApplication app(MainActivity activity) {
		return (MainApplication) activity.getApplication();
	}

	/** Runs the main looper, letting background tasks finish, until the condition holds. */
	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		// Runs up to 200 rounds with 25 ms sleeps, about five seconds in all. Each check follows a
		// looper run, so results posted to the main thread are counted.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(25);
		}
		throw new AssertionError("timed out");
	}

	/** Lets running tasks finish. */
	public static void settle() throws Exception {
		// Runs a fixed eight rounds, about 200 ms, and checks nothing, so a slower task may still
		// be running afterwards.
		for (int i = 0; i < 8; i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	public static Fragment content(MainActivity activity) {
		return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	public static ListView menuList(MainActivity activity) {
		return (ListView) activity.findViewById(R.id.menu_frame).findViewById(android.R.id.list);
	}

	/** Taps a row of the side menu. */
	public static void tapMenu(MainActivity activity, String row) throws Exception {
		ListView list = menuList(activity);
		int position = rowOf(list, row);
		// getChildAt(position) assumes the list is not scrolled, so that the child index equals
		// the adapter position.
		list.performItemClick(list.getChildAt(position), position, position);
		settle();
	}

	public static int rowOf(ListView list, String row) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Compares each item's toString exactly and returns the first match.
			if (list.getAdapter().getItem(i).toString().equals(row)) {
				return i;
			}
		}
		throw new AssertionError("no row " + row);
	}

	/** The list of the screen shown. */
	public static ListView list(MainActivity activity) {
		return (ListView) content(activity).getView().findViewById(R.id.listView);
	}

	public static List<String> rows(MainActivity activity) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list(activity).getAdapter().getCount(); i++) {
			rows.add(list(activity).getAdapter().getItem(i).toString());
		}
		return rows;
	}

	/** Types into the action bar's search box and waits until the list shows only the expected row. */
	public static void search(final MainActivity activity, String text, final String onlyRow) throws Exception {
		// The action view is a wrapper whose first child is the SearchView. Passing false sets the
		// text without submitting it.
		ViewGroup wrapper = (ViewGroup) item(optionsMenu(activity), "Search").getActionView();
		((SearchView) wrapper.getChildAt(0)).setQuery(text, false);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return rows(activity).equals(Arrays.asList(onlyRow));
			}
		});
	}

	/** Taps a row of a list on screen; its view is laid out first. */
	public static void tapRow(ListView list, String row) throws Exception {
		clickRow(list, row);
		settle();
	}

	/** Taps a row and goes on at once, before the screen it opens has loaded. */
	public static void clickRow(ListView list, String row) {
		int position = rowOf(list, row);
		// Takes a fresh row view from the adapter, so the row need not have a child view on
		// screen.
		View view = list.getAdapter().getView(position, null, list);
		list.performItemClick(view, position, position);
	}

	/** Leaves for Omiljeni at once and checks that the left screen's spinner closed. */
	public static void leaveAtOnce(MainActivity activity) throws Exception {
		tapMenu(activity, "Omiljeni");
		assertTrue(content(activity) instanceof FavoriteFragment);
		// Expects a dialog to have been shown; if none was, getLatestDialog returns null and this
		// line throws.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** The action bar's menu as built for the options panel, or null. */
	public static Menu optionsMenu(MainActivity activity) throws Exception {
		settle();
		// Passing false fetches the panel without creating it, so a menu that was never built
		// gives null here rather than a new empty one.
		Object panel = ReflectionHelpers.callInstanceMethod(activity.getWindow(), "getPanelState",
				ClassParameter.from(int.class, Window.FEATURE_OPTIONS_PANEL), ClassParameter.from(boolean.class, false));
		return panel == null ? null : (Menu) ReflectionHelpers.getField(panel, "menu");
	}

	/** The menu of the action mode a fragment started. */
	public static Menu actionModeMenu(Fragment fragment) {
		// Reads the fragment's mMode field and then its mActionMode field. Both must be set,
		// meaning an action mode must be open.
		Object mode = ReflectionHelpers.getField(fragment, "mMode");
		return ((android.view.ActionMode) ReflectionHelpers.getField(mode, "mActionMode")).getMenu();
	}

	public static MenuItem item(Menu menu, String title) {
		// Searches depth-first through submenus, and the first title match wins; a null menu
		// yields null.
		for (int i = 0; menu != null && i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (item.getTitle().toString().equals(title)) {
				return item;
			}
			MenuItem inSubMenu = item.hasSubMenu() ? item(item.getSubMenu(), title) : null;
			if (inSubMenu != null) {
				return inSubMenu;
			}
		}
		return null;
	}

	/** Taps a menu item as the action bar does. */
	public static void tapItem(Menu menu, String title) throws Exception {
		MenuItem item = item(menu, title);
		if (item == null) {
			throw new AssertionError("no item " + title);
		}
		// Calls the item's own invoke, so the click goes through the item's handlers instead of
		// being sent straight to the activity.
		ReflectionHelpers.callInstanceMethod(item, "invoke");
		settle();
	}
}
