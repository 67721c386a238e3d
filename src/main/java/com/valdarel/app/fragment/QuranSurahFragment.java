/*
 * Shows the surahs from the database as a searchable list and opens one surah's ayahs on tap. The
 * fragment takes the application's Db4oHelper when attached. onCreateView then starts
 * PopulateList, which reads the "preview" preference, sorts the surahs by number on a background
 * thread and formats one row per surah for the chosen language. The options menu writes that
 * preference and reruns PopulateList, while the search box filters the adapter that the task
 * installs. The field search links the two paths: the typed text is kept so that a tap on a
 * filtered row can be reported as a search event.
 */
package com.valdarel.app.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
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
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.actionbarsherlock.widget.SearchView;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.valdarel.app.MainActivity;
import com.valdarel.app.MainApplication;
import com.valdarel.app.R;
import com.valdarel.app.db.Db4oHelper;
import com.valdarel.app.model.AppProperties;
import com.valdarel.app.model.QuranAyah;
import com.valdarel.app.model.QuranSurah;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QuranSurahFragment extends SherlockFragment{
    private final String TAG=this.getClass().getName();
    private ListView listView;
    private Db4oHelper db4oHelper;
    private ArrayAdapter<String> adapter;
    /**
     * Last text typed in the search box. It starts empty in onAttach, and a non-empty value marks
     * a row tap as coming from a search.
     */
    private String search;
    /**
     * Surahs sorted by number, filled by PopulateList. A tapped row's leading number n is looked
     * up at index n - 1, so this list must hold surah n at that index.
     */
    private List<QuranSurah>quranSurahs;
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.v(TAG,"onAttach()");
        // The helper is taken here, before onCreateView starts the first load, because
        // PopulateList reads it on its background thread.
        db4oHelper = ((MainApplication) getActivity().getApplication()).getDb4oHelper();
        search="";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        Log.v(TAG,"onCreateView()");
        setHasOptionsMenu(true);
        MainApplication.getGaTracker().set(Fields.SCREEN_NAME, TAG);
        View view=inflater.inflate(R.layout.list, null);
        listView = (ListView) view.findViewById(R.id.listView);

        // The list is filled asynchronously: the view is returned empty and gets its adapter in
        // onPostExecute.
        new PopulateList().execute((Void) null);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.v(TAG, "onResume()");
        MainApplication.getGaTracker().send(MapBuilder.createAppView().build());
        getSherlockActivity().setTitle("Qur'an");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);
        Log.v(TAG, "onCreateOptionsMenu()");
        SearchView searchView = new SearchView(getActivity());
        searchView.setQueryHint("Search …");
        searchView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);

        // listens for text change in the search box
        searchView
                .setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    public boolean onQueryTextSubmit(String query) {

                        // Returning false leaves submit to the SearchView's default handling,
                        // since filtering already happens on each change of text.
                        return false;
                    }

                    public boolean onQueryTextChange(String newText) {

                        Log.v(TAG, "onQueryTextChange() - " + newText);
                        // Until the first PopulateList finishes, adapter is null and the call
                        // throws. The catch absorbs that and any other failure, so typing does not
                        // bring the screen down.
                        try {
                            search = newText;
                            // ArrayAdapter's filter keeps entries whose text, or a space-separated
                            // word in it, starts with the typed text, ignoring case. For example,
                            // "2" keeps "2) …" and "25) …", while "12) …" is dropped unless a
                            // later word starts with 2.
                            adapter.getFilter().filter(newText);
                            adapter.notifyDataSetChanged();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return false;
                    }
                });

        // Search collapses into an action view; expanding it shows the SearchView built above.
        menu.add("Search").setIcon(R.drawable.ic_action_search)
                .setActionView(searchView)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        // The three entries are matched by title in onOptionsItemSelected, so their text and the
        // strings compared there must stay in step.
        SubMenu previewMenu = menu.addSubMenu("Pregled");
        previewMenu.add("Arapski");
        previewMenu.add("Bosanski");
        previewMenu.add("Arapsko-Bosanski");
        previewMenu.getItem().setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.v(TAG,
                "onOptionsItemSelected()");
        SharedPreferences settings;
        settings = getActivity().getSharedPreferences(AppProperties.sharedPreferencesName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Titles are compared ignoring case, and the "Pregled" parent item matches no branch and
        // falls through to the superclass. Each branch commits the preference before starting
        // PopulateList, because the task reads "preview" in onPreExecute and would otherwise
        // render the old mode.
        if (item.getTitle().toString().equalsIgnoreCase("arapski")) {
            editor.putString("preview", "arabic");
            editor.commit();
            sendGaEvent(AppProperties.eventLabelArabic);
            new PopulateList().execute((Void) null);
        }
        if (item.getTitle().toString().equalsIgnoreCase("bosanski")) {
            editor.putString("preview", "bosnian");
            editor.commit();
            sendGaEvent(AppProperties.eventLabelBosnian);
            new PopulateList().execute((Void) null);
        }
        if (item.getTitle().toString().equalsIgnoreCase("arapsko-bosanski")) {
            editor.putString("preview", "arabic-bosnian");
            editor.commit();
            sendGaEvent(AppProperties.eventLabelArabicBosnian);
            new PopulateList().execute((Void) null);
        }

        return super.onOptionsItemSelected(item);
    }
    /**
     * Reports which language view was chosen, using the label passed by the caller and no event
     * value.
     */
    public void sendGaEvent(String label){
        MainApplication.getGaTracker().send(MapBuilder.createEvent(AppProperties.eventCategoryAction, // Event
                // category (required)
                AppProperties.eventActionQuranLanguage, // Event action (required)
                label, // Event label
                null) // Event value
                .build());

    }
    /**
     * Loads and formats the surah list off the main thread. onPreExecute reads the mode and shows
     * a blocking spinner, doInBackground fills quranSurahs and values, and onPostExecute builds
     * the adapter and the row click handler. Each run replaces these fields, so a menu choice
     * simply starts a new run.
     */
    private class PopulateList extends AsyncTask<Void, Void, Void> {
        SharedPreferences settings ;
        String selected;
        String[]values;
        ProgressDialog dialog;
        String title;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            settings = getActivity().getSharedPreferences(AppProperties.sharedPreferencesName, Context.MODE_PRIVATE);
            // With no stored choice, the Bosnian view is used.
            selected = settings.getString("preview", "bosnian");
            dialog = new ProgressDialog(getActivity());
            dialog.setIndeterminate(true);
            // The spinner is not cancelable, so the user waits until onPostExecute dismisses it.
            dialog.setCancelable(false);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setMessage(getText(R.string.pls_wait));
            dialog.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            quranSurahs = new ArrayList<QuranSurah>(db4oHelper.getAll(new QuranSurah()));
            // Sorting by number produces the index rule the click handler depends on: with surahs
            // numbered 1 to N, surah n ends up at index n - 1.
            Collections.sort(quranSurahs, new Comparator<QuranSurah>() {
                @Override
                public int compare(QuranSurah s1, QuranSurah s2) {
                    return s1.getNumber().compareTo(s2.getNumber());
                }
            });
            List<String> list = new ArrayList<String>();
            // Only these three modes produce rows. Any other stored value leaves the list empty
            // and title null.
            if (selected.equals("bosnian")) {

                for (int i = 0; i < quranSurahs.size(); i++) {
                    // Each row starts with the surah number and ")", for example "3) " followed by
                    // the name. The click handler parses that number back out.
                    list.add(quranSurahs.get(i).getNumber()+") "+quranSurahs.get(i).getBosnianTranslation());
                }
                title="Qur'an";
            }
            if (selected.equals("arabic")) {

                for (int i = 0; i < quranSurahs.size(); i++) {
                    list.add(quranSurahs.get(i).getNumber()+") "+ quranSurahs.get(i).getArabian() + "/");
                }
                title="القرآن";
            }
            if (selected.equals("arabic-bosnian")) {

                for (int i = 0; i < quranSurahs.size(); i++) {
                    list.add(quranSurahs.get(i).getNumber()+") "+ quranSurahs.get(i).getArabian() + "/"+quranSurahs.get(i).getBosnianTranslation());
                }
                title="القرآن"+"/Qur'an";
            }

            // Converted to an array here, so onPostExecute only has to hand it to the adapter.
            values = list.toArray(new String[list.size()]);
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
            // A new adapter is built on every run, which also discards any filter applied earlier,
            // although the search field keeps its last value.
            adapter=new ArrayAdapter<String>(getActivity(),
                    android.R.layout.simple_list_item_1,
                    values);
            listView.setAdapter(adapter);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // The row text is read from the view rather than taken from position, because
                    // positions in a filtered list do not match surah numbers.
                    final String element = ((TextView) view).getText()
                            .toString();
                    if(!search.equalsIgnoreCase("")){
                        MainApplication.getGaTracker().send(MapBuilder.createEvent(AppProperties.eventCategorySearch, // Event
                                // category (required)
                                AppProperties.eventActionQuran, // Event action (required)
                                search, // Event label
                                null) // Event value
                                .build());

                    }
                    // the surah number is the leading number of the list entry
                    Pattern pattern = Pattern.compile("\\d+");
                    // find() takes the first run of digits. For example, "17) …" yields 17, and 17
                    // - 1 = 16 indexes quranSurahs below.
                    Matcher matcher = pattern.matcher(element);
                    matcher.find();
                    Integer result = Integer.valueOf(matcher.group());
                    // The content event is labelled with the Bosnian name, whichever view mode is
                    // active.
                    MainApplication.getGaTracker().send(MapBuilder.createEvent(AppProperties.eventCategoryContentPreview, // Event
                            // category (required)
                            AppProperties.eventActionQuran, // Event action (required)
                            quranSurahs.get(result-1).getBosnianTranslation(), // Event label
                            null) // Event value
                            .build());

                    ((MainApplication) getActivity().getApplication()).setLastVisibleListItem(result);

                    // The tapped number was just saved on the application so that a later load
                    // scrolls back to it. The ayah fragment receives the same number under "key".
                    Bundle bundle = new Bundle();
                    bundle.putInt("key", result);
                    QuranAyahFragment fragment = new QuranAyahFragment();
                    fragment.setArguments(bundle);
                    // The ayah screen opens only if the store holds ayahs for this surah's number;
                    // otherwise a toast asks the user to sync again.
                    if(db4oHelper.doesExists(new QuranAyah(quranSurahs.get(result-1).getNumber()))) {
                        ((MainActivity) getActivity()).switchFragment(fragment);
                    }else{
                        Toast.makeText(getSherlockActivity(),"Ups, Sinhronizuj opet..",Toast.LENGTH_LONG).show();
                    }

                }

            });
            // Restores the scroll position. A saved surah n above 2 selects position n - 1, so 10
            // selects the tenth row, while 1 or 2 leaves the list at the top.
            if(((MainApplication) getActivity().getApplication()).getLastVisibleListItem()!=null){
                if( ((MainApplication) getActivity().getApplication()).getLastVisibleListItem()>2)
                    listView.setSelection(((MainApplication) getActivity().getApplication()).getLastVisibleListItem() - 1);}
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }

    }


}
