/*
 * Shows the text of every stored favorite, sorted, in a list, and lets the user delete or share
 * one through a contextual action bar. onAttach takes the shared database helper from the
 * application. onStart reloads all favorites, sorts them by text and builds a fresh adapter each
 * time it runs. A row tap stores that row's text in a field and opens the action mode. The action
 * mode's callback reads that field to find the record to delete, or the text to share, and then
 * reruns onStart to rebuild the list.
 */
package com.valdarel.app.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.valdarel.app.MainApplication;
import com.valdarel.app.R;
import com.valdarel.app.db.Db4oHelper;
import com.valdarel.app.model.AppProperties;
import com.valdarel.app.model.Favorite;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FavoriteFragment extends SherlockFragment {

	/**
	 * The runtime class name, used both as the log tag and as the analytics screen name.
	 */
	private final String TAG = this.getClass().getName();

	/**
	 * Set in onAttach, which runs before onStart reads it.
	 */
	private Db4oHelper db4oHelper;
	private List<Favorite> favorites;
	private ListView listView;
	/**
	 * Text of the last tapped row, shared between the click listener and the action mode callback;
	 * records are found again by this text, not by list position.
	 */
	private String text;
	private ArrayAdapter<String> adapter;

	private ActionMode mMode;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.v(TAG, "onAttach()");
		// The cast requires the application object to be a MainApplication, or it throws
		// ClassCastException.
		db4oHelper = ((MainApplication) this.getActivity().getApplication())
				.getDb4oHelper();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.v(TAG, "onCreateView()");
		this.setHasOptionsMenu(true);
		MainApplication.getGaTracker().set(Fields.SCREEN_NAME, TAG);
		View rootView = inflater.inflate(R.layout.list, null);
		listView = (ListView) rootView.findViewById(R.id.listView);

		return rootView;
	}

	@Override
	public void onStart() {
		Log.v(TAG, "onStart()");
		super.onStart();

		getSherlockActivity().setTitle("Omiljeni");
		// Send google analytics appView hit
		MainApplication.getGaTracker().send(
				MapBuilder.createAppView().build());

		// Any failure while loading falls back to an empty list, so the screen still draws and
		// shows the nothing-added title.
		try {
			favorites = new ArrayList<Favorite>(db4oHelper.getAll(new Favorite()));
		} catch (Exception e) {
			favorites = new ArrayList<Favorite>();
			e.printStackTrace();
		}
		if (favorites.isEmpty()){
			getSherlockActivity().setTitle("Omiljeni - nema dodatih..");
		}
		List<String> list = new ArrayList<String>();
		
		// Send google analytics appView hit
		MainApplication.getGaTracker().send(
				MapBuilder.createAppView().build());
		

		// String.compareTo orders by character code, so the order is case-sensitive: "Zed" sorts
		// before "abc" because uppercase letters come first; a null text would throw here.
		Collections.sort(favorites, new Comparator<Favorite>() {
			@Override
			public int compare(Favorite f1, Favorite f2) {
				return f1.getText().compareTo(f2.getText());
			}
		});

		for (Favorite favorite : favorites) {
			list.add(favorite.getText());
		}
		String[] values = new String[list.size()];
		values = list.toArray(values);

		// A new adapter over a new array on every call, so rerunning onStart after a delete shows
		// the current database contents.
		adapter = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_list_item_1, values);

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {

				// The cast works because the rows of android.R.layout.simple_list_item_1 are plain
				// TextViews.
				text = ((TextView) view).getText().toString();
				mMode = getSherlockActivity().startActionMode(
						new AnActionModeOfEpicProportions());

			}
		});
	}

	public void sendGaEvent(String action) {
		MainApplication.getGaTracker().send(
				MapBuilder
						.createEvent(AppProperties.eventCategoryAction,
								AppProperties.eventActionClick, action, null)
						.build());

	}

	/**
	 * Adds two actions that are always shown and tells them apart in onActionItemClicked by their
	 * titles, since they get no ids.
	 */
	private final class AnActionModeOfEpicProportions implements
			com.actionbarsherlock.view.ActionMode.Callback {

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			menu.add("Izbriši")
					.setIcon(R.drawable.ic_action_discard)
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			menu.add("Podjeli")
					.setIcon(R.drawable.ic_action_share)
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// Returning false tells the framework the menu was not changed.
			return false;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

			Log.v(TAG, "onActionItemClicked()");
			// Matching is by title, ignoring case, because the items were added with titles only.
			if (item.getTitle().toString().equalsIgnoreCase("izbriši")) {
				sendGaEvent(AppProperties.eventActionDelete);

				// A query object with only the text set, so the lookup matches a stored favorite
				// with the same text.
				Favorite favorite = new Favorite();
				favorite.setText(text);
				Favorite result = db4oHelper.get(favorite);
				db4oHelper.delete(result);
				Toast.makeText(getActivity(), "Izbrisano..", Toast.LENGTH_LONG)
						.show();
				// Rerunning onStart reloads and re-sorts the list without the deleted entry; it
				// also resets the title and sends another analytics hit.
				onStart();
			}
			if (item.getTitle().toString().equalsIgnoreCase("podjeli")) {
				sendGaEvent(AppProperties.eventActionShare);
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				// Surrounding whitespace is trimmed before the text is handed to the receiving
				// app.
				sendIntent.putExtra(Intent.EXTRA_TEXT, text.trim());
				sendIntent.setType("text/plain");
				// createChooser makes the app picker appear every time instead of reusing a
				// default app.
				FavoriteFragment.this.getActivity().startActivity(
						Intent.createChooser(sendIntent, getResources()
								.getText(R.string.share_with)));
			}
			// Runs after either action, and after an unmatched title, so the contextual bar always
			// closes.
			mode.finish(); // Dismiss the action mode.
			return true;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
		}
	}
}
