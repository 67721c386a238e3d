/*
 * Hosts the app's single content area and a sliding menu, choosing a slide-out drawer or a fixed
 * side menu depending on whether the layout already holds a menu frame. At creation it either
 * starts extracting the database when its file is absent or starts a sync-needed check, then posts
 * the menu fragment and shows the first content fragment. Each fragment is shown through
 * switchFragment, which also pushes it on a history stack. Back and home pop twice, because the
 * top entry is the fragment on screen and showing the previous one pushes it again. Leaving can be
 * confirmed through a dialog that a stored preference switches on or off.
 */
package com.valdarel.app;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.MapBuilder;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.valdarel.app.asyn.ExtractDatabaseTask;
import com.valdarel.app.asyn.SyncNeeded;
import com.valdarel.app.asyn.SyncTask;
import com.valdarel.app.db.Db4oHelper;
import com.valdarel.app.fragment.FavoriteFragment;
import com.valdarel.app.fragment.MenuFragment;
import com.valdarel.app.model.AppProperties;

import java.io.File;
import java.util.List;
import java.util.Stack;

public class MainActivity extends BaseSlidingFragmentActivity {

	private final String TAG = this.getClass().getName();

	private Fragment mContent;

	private Db4oHelper db4oHelper;

	/**
	 * True when the layout has no menu frame, so the menu slides out; only then does the home
	 * button toggle the drawer or go back.
	 */
	private Boolean isPhone = true;

	/**
	 * History of shown fragments; switchFragment is the only place that pushes, so the top is the
	 * fragment on screen.
	 */
	private Stack<Fragment> stack;

	private AlertDialog.Builder builder;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.v(TAG, "onCreate()");

		setTitle(R.string.app_name);
		getSupportActionBar().setIcon(R.drawable.ic_drawer);
		getSupportActionBar()
				.setBackgroundDrawable(
						getResources().getDrawable(
								R.drawable.shape_action_bar));
		setContentView(R.layout.responsive_content_frame);

		stack = new Stack<Fragment>();

		File file = getDatabasePath(AppProperties.dbFileName);

		// The sync-needed check runs here only when the database file is already present;
		// otherwise the extraction task is started and no check is made.
		if (file.exists() == false) {
			ExtractDatabaseTask initDatabaseTask = new ExtractDatabaseTask(
					MainActivity.this);
			initDatabaseTask.execute(null, null, null);
		} else {
			initiateSyncNeeded();
		}

		// check if the content frame contains the menu frame
		if (findViewById(R.id.menu_frame) == null) {
			isPhone = true;
			setBehindContentView(R.layout.menu_frame);
			getSlidingMenu().setSlidingEnabled(true);
			getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		} else {
			isPhone = false;
			// add a dummy view
			View v = new View(this);
			// The sliding menu still needs a behind view when the menu sits inside the layout, so
			// an empty view fills that slot and sliding is turned off.
			setBehindContentView(v);
			getSlidingMenu().setSlidingEnabled(false);
			getSlidingMenu().setTouchModeAbove(
					SlidingMenu.TOUCHMODE_NONE);
			getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		}

		// set the Behind View Fragment
		loadMenu();

		// set the Above View Fragment
		if (savedInstanceState != null) {
			// After a configuration change the fragment stored in onSaveInstanceState is restored;
			// a fresh start shows the favorites fragment, which becomes the first stack entry.
			mContent = getSupportFragmentManager().getFragment(
					savedInstanceState, "mContent");
		} else {
			mContent = new FavoriteFragment();
		}

		// show the Fragment
		switchFragment(mContent);

	}

	@Override
	public void onBackPressed() {
		Log.v(TAG, "onBackPressed()");
		// With one entry or none there is nothing to go back to, so exit is offered. Otherwise the
		// current fragment is dropped and the previous one is popped too, since switchFragment
		// pushes it again: stack [A,B,C] becomes [A], then [A,B] with B shown.
		if (stack.size() <= 1) {
			initiateExit();
		} else {
			stack.pop();
			switchFragment(stack.pop());
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Log.v(TAG, "onCreateOptionsMenu()");

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Log.v(TAG, "onOptionsItemSelected()");

		if (isPhone) {
			switch (item.getItemId()) {
			case android.R.id.home:
				// On a single-entry stack the home button opens or closes the drawer instead of
				// going back.
				if (stack.size() <= 1) {
					toggle();
				} else {
					stack.pop();
					switchFragment(stack.pop());
				}
				break;
			default:
				break;
			}
		}

		// The sync item is recognised by its title, ignoring case, not by id; this check also runs
		// on tablets, after the home handling above.
		if (item.getTitle().toString().equalsIgnoreCase("sync")) {

			MainApplication
					.getGaTracker()
					.send(MapBuilder
							.createEvent(AppProperties.eventCategoryAction,
									AppProperties.eventActionClick,
									AppProperties.eventActionSyncFromActionBar,
									null).build());

			// Fetched from the application each time; it stays null when the database file was
			// missing at application start.
			db4oHelper = ((MainApplication) getApplication()).getDb4oHelper();
			SyncTask syncTask = new SyncTask(this, db4oHelper);
			syncTask.execute(null, null, null);
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.v(TAG, "onSaveInstanceState()");

		// Stores the current fragment under the key that onCreate reads back.
		getSupportFragmentManager().putFragment(outState, "mContent", mContent);
	}

	/**
	 * After clearing, the next switchFragment becomes the only entry, so a following back press
	 * offers exit.
	 */
	public void clearFragmentStack() {
		Log.v(TAG, "clearFragmentStack()");
		stack.clear();
	}

	public void setTitle(String title) {
		Log.v(TAG, "setTitle()");
		getSherlock().setTitle(title);
	}

	/**
	 * Replaces the content frame and records the fragment as current and on the stack. The drawer
	 * is closed 50 ms later through a runnable posted on the calling thread's looper.
	 */
	public void switchFragment(Fragment fragment) {
		Log.v(TAG, "switchFragment()");
		mContent = fragment;
		stack.push(fragment);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, fragment).commit();

		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				getSlidingMenu().showContent();
			}
		}, 50);
	}

	private void loadMenu() {
		Log.v(TAG, "loadMenu()");
		// The menu fragment and drawer styling are applied 25 ms after the call, so until then
		// menu_frame holds no MenuFragment, the case reloadMenu allows for.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.menu_frame, new MenuFragment()).commit();
				SlidingMenu slidingMenu = getSlidingMenu();
				slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
				slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
				slidingMenu.setShadowDrawable(R.drawable.shadow);
				slidingMenu.setBehindScrollScale(0.25f);
				slidingMenu.setFadeDegree(0.25f);
				getSlidingMenu().showContent();
			}
		}, 25);
	}

	/**
	 * Looks through the manager's fragments for the menu fragment by class name and asks it to
	 * refresh; when none is found nothing happens.
	 */
	public void reloadMenu() {
		Log.v(TAG, "reloadMenu()");
		MenuFragment mf = null;

		List<Fragment> frgs = getSupportFragmentManager().getFragments();
		// If several fragments match by class name, the last one in the list is used. Removed
		// fragments leave null slots, and before the delayed menu transaction there is no menu.
		for (Fragment f : frgs) {
			if (f != null && f.getClass().getCanonicalName()
					.equalsIgnoreCase(MenuFragment.class.getCanonicalName())) {
				mf = (MenuFragment) f;
			}
		}

		if (mf != null) {
			mf.reloadMenu();
		}
	}

	private void initiateExit() {
		Log.v(TAG, "initiateExit()");
		SharedPreferences sp = getSharedPreferences(
				AppProperties.sharedPreferencesName, Context.MODE_PRIVATE);
		// When the preference is unset, the confirmation is on in release and off in debug mode.
		Boolean bExit = sp.getBoolean("switchExit", !AppProperties.debugMode);

		if (bExit) {
			builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.exit);
			builder.setIcon(R.drawable.ic_action_help);
			builder.setPositiveButton(R.string.yap,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});

			// Declining only closes the dialog and leaves the activity running.
			builder.setNegativeButton(R.string.noupe, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});

			AlertDialog dialog = builder.create();
			dialog.show();
		} else {
			finish();
		}
	}

	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void recreateOptionsMenu() {
		Log.v(TAG, "recreateOptionsMenu()");
		// On releases that fail this check the call is skipped, and the menu keeps its items until
		// it is next created.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
			this.invalidateOptionsMenu();
		}
	}

	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void removeSyncMenuItem() {
		Log.v(TAG, "removeSyncMenuItem()");
		// The shared flag is cleared before the menu is invalidated, so whatever rebuilds the menu
		// reads the new value.
		MainApplication.setSyncNeeded(false);

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
			this.invalidateOptionsMenu();
		}
	}

	/**
	 * Runs the background check with the helper the application holds; onCreate calls it only when
	 * the database file exists.
	 */
	public void initiateSyncNeeded() {
		Log.v(TAG, "initiateSyncNeeded()");
		db4oHelper = ((MainApplication) getApplication()).getDb4oHelper();
		SyncNeeded sn = new SyncNeeded(this, db4oHelper);
		sn.execute(null, null, null);
	}
}
