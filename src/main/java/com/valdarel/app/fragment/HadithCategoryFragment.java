/*
 * Lists hadith category names from the local database in sorted order, filters them through a
 * search field in the action bar, and opens a HadithFragment for the tapped name. onAttach decides
 * from the stored category count whether the list gets loaded at all. onCreateView starts
 * PopulateList only when categories exist. PopulateList reads and sorts the categories off the
 * main thread, then builds the adapter and the click handling on it. The tapped position is kept
 * in the application object, and the next load scrolls back to it.
 */
package com.valdarel.app.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.valdarel.app.MainActivity;
import com.valdarel.app.MainApplication;
import com.valdarel.app.R;
import com.valdarel.app.db.Db4oHelper;
import com.valdarel.app.model.AppProperties;
import com.valdarel.app.model.HadithCategory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class HadithCategoryFragment extends SherlockFragment {

	private final String TAG = this.getClass().getName();

	private Db4oHelper db4oHelper;
	private List<HadithCategory> hadithCategories;
	private ListView listView;
	private ArrayAdapter<String> adapter;
	private String search;
	/**
	 * True when the store held no categories at attach time; onCreateView then skips loading, and
	 * the adapter stays null.
	 */
	private Boolean syncNeeded;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.v(TAG, "onAttach()");
		db4oHelper = ((MainApplication) this.getActivity().getApplication())
				.getDb4oHelper();
		// The stored category count decides it: any count above zero sets false, and zero sets
		// true.
		syncNeeded = (db4oHelper.countObjects(new HadithCategory()) > 0) ? false
				: true;
		// Reset on each attach, so a search analytics event is sent only for a query typed since
		// this fragment attached.
		search = "";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.v(TAG, "onCreateView()");
		MainApplication.getGaTracker().set(Fields.SCREEN_NAME, TAG);
		setHasOptionsMenu(true);
		View rootView = inflater.inflate(R.layout.list, null);
		listView = (ListView) rootView.findViewById(R.id.listView);

		if (syncNeeded == false) {
			// The database read runs in the background; the adapter exists only after
			// onPostExecute, so searches before that find it null.
			new PopulateList().execute(null, null, null);
		}

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.v(TAG, "onCreateView()");

		// Send google analytics appView hit
		MainApplication.getGaTracker().send(MapBuilder.createAppView().build());

		this.getSherlockActivity().setTitle(getString(R.string.hadith));
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		SearchView searchView = new SearchView(getActivity());
		searchView.setQueryHint("Search \u2026");
		searchView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);

		searchView
				.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
					public boolean onQueryTextChange(String newText) {
						Log.v(TAG, "onQueryTextChange() - " + newText);
						// The adapter is null until PopulateList finishes, and never set when
						// syncNeeded is true; the catch absorbs the resulting exception.
						try {
							search = newText;
							// ArrayAdapter's built-in filter keeps rows whose text, or any word in
							// it, starts with the query, ignoring case.
							adapter.getFilter().filter(newText);
							adapter.notifyDataSetChanged();
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Returning false leaves the search view's default handling in place.
						return false;
					}

					public boolean onQueryTextSubmit(String query) {
						return false;
					}
				});

		// The collapse flag shows the icon until it is tapped, and the tap then expands it into
		// the search field.
		menu.add("Search")
				.setIcon(R.drawable.ic_action_search).setActionView(searchView)
				.setShowAsAction(
						MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW
								| MenuItem.SHOW_AS_ACTION_ALWAYS);

	}

	private class PopulateList extends AsyncTask<Void, Void, Void> {

		ProgressDialog dialog;
		/**
		 * Filled on the background thread and read in onPostExecute, after the task finishes.
		 */
		String[] values;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(getActivity());
			dialog.setIndeterminate(true);
			dialog.setCancelable(false);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setMessage(getText(R.string.pls_wait));
			dialog.show();

		}

		@Override
		protected Void doInBackground(Void... params) {

			// Writes the fragment's field from the background thread; the result is used only
			// through values in onPostExecute.
			hadithCategories = new ArrayList<HadithCategory>(db4oHelper
					.getAll(new HadithCategory()));

			// Sorted by name with String.compareTo, so uppercase initials come before lowercase
			// ones.
			Collections.sort(hadithCategories,
					new Comparator<HadithCategory>() {
						@Override
						public int compare(HadithCategory f1, HadithCategory f2) {
							return f1.getName().compareTo(f2.getName());
						}
					});

			List<String> list = new ArrayList<String>();
			for (HadithCategory hadithCategory : hadithCategories) {
				list.add(hadithCategory.getName());
			}
			values = new String[list.size()];
			values = list.toArray(values);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Left while loading: the spinner closes, unless its window went with the activity.
			if (getActivity() == null) {
				if (dialog.getWindow().getDecorView().isAttachedToWindow())
					dialog.dismiss();
				return;
			}

			adapter = new ArrayAdapter<String>(getActivity(),
					android.R.layout.simple_list_item_1, values);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								final View view, int position, long id) {

							// The row's shown text becomes the key, so it is correct in a filtered
							// list as well.
							String key = ((TextView) view).getText().toString();
							// Send google analytics event
							if (!search.equalsIgnoreCase("")) {
								MainApplication
										.getGaTracker()
										.send(MapBuilder
												.createEvent(
														AppProperties.eventCategorySearch,
														AppProperties.eventActionHadithCategory,
														search, null).build());
							}
							MainApplication
									.getGaTracker()
									.send(MapBuilder
											.createEvent(
													AppProperties.eventCategoryContentPreview,
													AppProperties.eventActionHadithCategory,
													key, null).build());
							Bundle args = new Bundle();
							args.putString("key", key);

							((MainApplication) getActivity().getApplication())
									.setLastVisibleListItem(position);
							HadithFragment fragment = new HadithFragment();
							fragment.setArguments(args);
							((MainActivity) getActivity())
									.switchFragment(fragment);
						}
					});

			// Null until a row has been tapped, and then the list opens at its top.
			if (((MainApplication) getActivity().getApplication())
					.getLastVisibleListItem() != null) {
				listView.setSelection(((MainApplication) getActivity()
						.getApplication()).getLastVisibleListItem());
			}
			// The spinner is closed last, after the adapter, the listener and the scroll position
			// are set.
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	}
}
