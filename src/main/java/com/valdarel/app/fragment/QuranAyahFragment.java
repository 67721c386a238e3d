/*
 * Lists the ayahs of one surah, formatted by a saved preview preference, with search, an optional
 * tefsir entry, and favorite or share actions. onAttach loads the surah for the "key" number and
 * prepares a sample ayah. Each onStart runs PopulateList: it loads and formats the rows off the UI
 * thread, then binds the adapter, sets the title and closes the spinner. The options menu holds a
 * SearchView that filters that adapter, plus a Tefsir item when one exists. A tapped row's label
 * becomes the text used by the action mode.
 */
package com.valdarel.app.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.ActionMode;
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
import com.valdarel.app.model.Favorite;
import com.valdarel.app.model.QuranAyah;
import com.valdarel.app.model.QuranSurah;
import com.valdarel.app.model.Tefsir;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class QuranAyahFragment extends SherlockFragment {

    private final String TAG = this.getClass().getName();
    private ActionMode mMode;
    private String text;
    private ListView listView;
    private Db4oHelper db4oHelper;
    private List<QuranAyah> ayahs;
    private QuranSurah quranSurah;
    private Integer selectedSurahNumber;
    private QuranAyah ayahSample;
    /**
     * This stays null until the first onPostExecute. A search typed before then throws inside
     * onQueryTextChange, where the exception is caught and printed.
     */
    private ArrayAdapter<String> adapter;

    @Override public void onAttach( Activity activity ) {
        super.onAttach(activity);
        Log.v(TAG, "onAttach()");
        db4oHelper = ((MainApplication) this.getActivity().getApplication()).getDb4oHelper();
        // Bundle.getInt returns 0 when "key" is missing, so a missing argument becomes surah
        // number 0.
        selectedSurahNumber = getArguments().getInt("key");
        quranSurah = new QuranSurah(selectedSurahNumber);
        // The looked-up surah replaces the sample. Its number, Arabic name and translation feed
        // the title and the text of tapped items.
        quranSurah = db4oHelper.get(quranSurah);
        // One sample holds only the surah number and is reused for every load.
        ayahSample = new QuranAyah();
        ayahSample.setSurahNumber(selectedSurahNumber);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.v(TAG, "onCreateView()");
        // Without this call, onCreateOptionsMenu would not be called, and neither search nor
        // Tefsir would appear.
        setHasOptionsMenu(true);
        MainApplication.getGaTracker().set(Fields.SCREEN_NAME, TAG);
        View layout = inflater.inflate( R.layout.list, null );
        listView = (ListView) layout.findViewById(R.id.listView);
        return layout;
    }

    @Override public void onStart() {
        super.onStart();
        Log.v(TAG, "onStart()");
        MainApplication.getGaTracker().send(MapBuilder.createAppView().build());
        // A new task starts on every onStart, so each return to the fragment shows the spinner and
        // reloads the list. The three null arguments are ignored by doInBackground.
        new PopulateList().execute((Void) null, (Void) null, (Void) null);
    }

    @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        Log.v(TAG, "onCreateOptionsMenu()");
        SearchView searchView = new SearchView(getActivity());
        searchView.setQueryHint("Search …");
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            public boolean onQueryTextChange(String newText) {
                Log.v(TAG, "onQueryTextChange() - " + newText);
                try {
                    // The stock ArrayAdapter filter keeps rows whose text, or any space-separated
                    // word in it, starts with the query, ignoring case. Because rows begin with
                    // the ayah number, the query "2" keeps "2) …", "20) …" and "21) …". The
                    // filtering runs asynchronously.
                    adapter.getFilter().filter(newText);
                    adapter.notifyDataSetChanged();
                } catch( Exception e ) {
                    e.printStackTrace();
                }
                return false;
            }

            public boolean onQueryTextSubmit(String query) {
                return false;
            }
        });
        menu.add("Search")
                .setIcon(R.drawable.abs__ic_search_api_holo_light)
                .setActionView(searchView)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        // The Tefsir item is added only when a Tefsir for this surah number exists, and this is
        // checked each time the menu is built.
        if( db4oHelper.doesExists(new Tefsir(selectedSurahNumber) ) )
            menu.add("Tefsir")
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        Log.v(TAG, "onOptionsItemSelected()");
        // The item is matched by title. After the fragment switch, the call still falls through to
        // super.
        if( item.getTitle().toString().equalsIgnoreCase("tefsir") ) {
            Bundle bundle = new Bundle();
            bundle.putInt("key", selectedSurahNumber);
            TefsirPreviewFragment fragment = new TefsirPreviewFragment();
            fragment.setArguments(bundle);
            sendGaEvent(AppProperties.eventActionTefsir);
            ((MainActivity) getActivity()).switchFragment( fragment );
        }
        return super.onOptionsItemSelected(item);
    }

    public void sendGaEvent(String action) {
        MainApplication.getGaTracker().send(MapBuilder
                .createEvent(
                        AppProperties.eventCategoryAction, // Event category (required)
                        AppProperties.eventActionClick,  // Event action (required)
                        action,   // Event label
                        null).build());            // Event value

    }

    /**
     * onPreExecute reads the preference and shows the spinner, doInBackground fills ayahs, values
     * and title, and onPostExecute binds them on the UI thread.
     */
    private class PopulateList extends AsyncTask<Void, Void, Void> {
        ProgressDialog dialog;
        String[] values;
        String title;
        SharedPreferences settings;
        String selected;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            settings = getActivity().getSharedPreferences(AppProperties.sharedPreferencesName, Context.MODE_PRIVATE);
            // The default is "bosnian". A value other than the three handled ones matches no
            // branch, which leaves the list empty and title null.
            selected = settings.getString("preview", "bosnian");
            dialog = new ProgressDialog(getActivity());
            dialog.setIndeterminate(true);
            // The spinner cannot be cancelled, so it stays up until onPostExecute dismisses it.
            dialog.setCancelable(false);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setMessage(getText(R.string.pls_wait));
            dialog.show();
        }

        @Override
        protected Void doInBackground(Void... args) {
            // This runs off the UI thread and replaces the shared ayahs field.
            ayahs = new ArrayList<QuranAyah>(db4oHelper.getAll(ayahSample));
            List<String> strings = new ArrayList<String>();
            // Rows follow the natural order of getNumber. In the "bosnian" format, ayah 3 becomes
            // "3) " followed by its translation.
            Collections.sort(ayahs, new Comparator<QuranAyah>() {
                public int compare(QuranAyah a1, QuranAyah a2) {
                    return a1.getNumber().compareTo(a2.getNumber());
                }
            });
            if (selected.equals("arabic-bosnian")) {
                for(int i = 0; i < ayahs.size(); i++)
                    strings.add( ayahs.get(i).getNumber() + ") " + ayahs.get(i).getArabian() + "\n" + ayahs.get(i).getBosnianTranslation());
                title = "القرآن/Qur'an>" + quranSurah.getArabian() + "/" + quranSurah.getBosnianTranslation();
            }

            if (selected.equals("arabic")) {
                for(int i = 0; i < ayahs.size(); i++)
                    strings.add( ayahs.get(i).getNumber() + ") " + ayahs.get(i).getArabian() );
                title = "القرآن>" + quranSurah.getArabian();
            }

            if(selected.equals("bosnian")) {
                for(int i = 0; i < ayahs.size(); i++)
                    strings.add( ayahs.get(i).getNumber() + ") " + ayahs.get(i).getBosnianTranslation());
                title = "Qur'an>" + quranSurah.getBosnianTranslation();
            }

            // values and title are read back in onPostExecute on the UI thread.
            values = strings.toArray(new String[strings.size()]);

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
            adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, values);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Building the text from the tapped view's label, rather than indexing ayahs,
                    // keeps it correct when the filter has shortened the rows. For surah 2 and the
                    // row "5) …", the text is "Quran  (2, 5) …", and the label's ")" closes the
                    // parenthesis.
                    text = "Quran  (" + quranSurah.getNumber() + ", " + ((TextView) view).getText().toString();
                    mMode = getSherlockActivity().startActionMode(new AnActionModeOfEpicProportions());
                }
            });
            getSherlockActivity().setTitle( title );
            // The spinner is dismissed only when it is still showing.
            if (dialog.isShowing()) dialog.dismiss();
        }
    }

    /**
     * Same contextual bar as in the hadith list: its items are matched only by title, ignoring
     * case, and it acts on the text stored by the last row tap.
     */
    private final class AnActionModeOfEpicProportions implements ActionMode.Callback {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            menu.add("Omiljeni")
                    .setIcon(R.drawable.ic_action_good)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            menu.add("Podjeli")
                    .setIcon(R.drawable.ic_action_share)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the action mode that this method changed nothing in the menu.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            Log.v(TAG, "onActionItemClicked()");
            if( item.getTitle().toString().equalsIgnoreCase("omiljeni") ) {
                sendGaEvent(AppProperties.eventActionLike);
                Favorite favorite = new Favorite();
                favorite.setText(text);
                // The duplicate check uses a Favorite with only its text set, so the same ayah
                // label tapped again is reported as already saved.
                if(db4oHelper.doesExists(favorite) )
                    Toast.makeText(getActivity(), "Već postoji u omiljenim..", Toast.LENGTH_LONG).show();
                else {
                    favorite.setDate(new Date());
                    db4oHelper.storeAndCommit(favorite);
                    ((MainActivity) getActivity()).recreateOptionsMenu();
                    Toast.makeText(getActivity(), "Dodato u omiljene..", Toast.LENGTH_LONG).show();
                }
            }
            if( item.getTitle().toString().equalsIgnoreCase("podjeli") ) {
                sendGaEvent(AppProperties.eventActionShare);
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // The shared text is trimmed, while the stored favorite keeps the untrimmed text.
                sendIntent.putExtra(Intent.EXTRA_TEXT, text.trim());
                sendIntent.setType("text/plain");
                getActivity().startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.share_with)));
            }
            // Either item ends the action mode, so each tap on the bar performs one action and
            // closes it.
            mode.finish();
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {

        }
    }
}
