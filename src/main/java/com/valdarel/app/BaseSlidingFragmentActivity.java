/*
 * Adds a "Sync" action to the options menu each time the menu is built, as long as the
 * process-wide flag says the server holds data that is not stored yet.
 */
package com.valdarel.app;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

/**
 * Sliding menu activity that shows a "Sync" action while the server has data that is not stored
 * yet. MainActivity.onOptionsItemSelected matches the action by its title.
 */
public class BaseSlidingFragmentActivity extends SlidingFragmentActivity {

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The flag is read on every rebuild, so the item appears only once the flag is set and the
		// menu is recreated.
		if (MainApplication.isSyncNeeded()) {
			menu.add("Sync")
					.setIcon(R.drawable.ic_action_refresh)
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
		return super.onCreateOptionsMenu(menu);
	}
}
