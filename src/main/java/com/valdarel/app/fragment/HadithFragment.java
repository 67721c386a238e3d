/*
 * Shows the hadiths of one category as a sorted list and lets the user save a tapped hadith to
 * favorites or share it. When attached, it finds the category named by the "key" argument and
 * loads every hadith carrying that category id. Each onStart sorts that list, turns it into row
 * labels and binds them. A tapped row's text is kept in a field for an action mode, whose Omiljeni
 * and Podjeli items either store a Favorite or send the text through a share chooser.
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
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.valdarel.app.MainActivity;
import com.valdarel.app.MainApplication;
import com.valdarel.app.R;
import com.valdarel.app.db.Db4oHelper;
import com.valdarel.app.model.AppProperties;
import com.valdarel.app.model.Favorite;
import com.valdarel.app.model.Hadith;
import com.valdarel.app.model.HadithCategory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class HadithFragment extends SherlockFragment {

    /**
     * The runtime class name serves as the log tag and as the analytics screen name.
     */
    private final String TAG = this.getClass().getName();
    private ActionMode mMode;
    private ListView listView;
    private Db4oHelper db4oHelper;
    private HadithCategory hadithCategory;
    private String selectedHadithCategory;
    private String text;
    /**
     * After onStart's sort, the order of this list matches the row order, so a row position
     * indexes straight into it.
     */
    private List<Hadith> hadiths;

    @Override public void onAttach( Activity activity ) {
        super.onAttach(activity);
        Log.v(TAG, "onAttach()");
        Hadith sample = new Hadith();
        db4oHelper = ((MainApplication) this.getActivity().getApplication()).getDb4oHelper();
        // The fragment needs an arguments Bundle with a "key" string; with no arguments set,
        // getArguments() returns null and this line throws.
        selectedHadithCategory = getArguments().getString("key");
        hadithCategory = db4oHelper.get(new HadithCategory(selectedHadithCategory));
        // Only the category id is set on the sample before it is handed to getAll as the template
        // for the lookup.
        sample.setIdCategory(hadithCategory.getId());
        // The result is copied into an ArrayList so that onStart can sort it in place.
        hadiths = new ArrayList<Hadith>(db4oHelper.getAll(sample));
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.v(TAG, "onCreateView()");
        MainApplication.getGaTracker().set(Fields.SCREEN_NAME, TAG);
        View layout = inflater.inflate( R.layout.list, null );
        listView = (ListView) layout.findViewById(R.id.listView);
        return layout;
    }

    @Override public void onStart() {
        super.onStart();
        Log.v(TAG, "onStart()");
        MainApplication.getGaTracker().send(MapBuilder.createAppView().build());
        List<String> strings = new ArrayList<String>();
        // Plain String.compareTo is case-sensitive, so "Zekat" sorts before "abdest" because
        // uppercase letters come before lowercase ones.
        Collections.sort(hadiths, new Comparator<Hadith>() {
            public int compare(Hadith h1, Hadith h2) {
                return h1.getText().compareTo(h2.getText());
            }
        });
        for( Hadith hadith : hadiths ) {
            // Each row shows the text, then a line break and the transliteration when there is
            // one. The whole label is trimmed.
            strings.add((hadith.getTransliteration() == null ? hadith.getText()
                    : hadith.getText().concat("\n" + hadith.getTransliteration())).trim());
        }
        String[] values = strings.toArray(new String[strings.size()]);
        // The adapter is rebuilt on every onStart, so coming back to the fragment recreates the
        // rows from the sorted list.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, values);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                Log.v(TAG, "onItemClick() - " + position);
                // This lookup is correct because the labels were built from the same sorted list
                // in the same order.
                Hadith hadith = hadiths.get(position);
                // Unlike the row label, this text is not trimmed. The favorite stores it as it is,
                // while sharing trims it.
                text = hadith.getText();
                if( hadith.getTransliteration() != null )
                    text = text.concat("\n" + hadith.getTransliteration());
                mMode = getSherlockActivity().startActionMode(new AnActionModeOfEpicProportions());

            }
        });
        // The title becomes the hadith string resource, then ">", then the category name.
        getSherlockActivity().setTitle(getString(R.string.hadith)+ ">" + selectedHadithCategory);
    }

    /**
     * Sends a click event under the category from AppProperties. The given action is the event
     * label, and the event value is null.
     */
    public void sendGaEvent(String action) {
        MainApplication.getGaTracker().send(MapBuilder
                .createEvent(
                        AppProperties.eventCategoryAction, // Event category (required)
                        AppProperties.eventActionClick,  // Event action (required)
                        action,   // Event label
                        null).build());            // Event value

    }

    /**
     * The contextual bar for a tapped hadith. Its items have no ids, so they are told apart only
     * by title, matched ignoring case.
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
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            Log.v(TAG, "onActionItemClicked()");
            // The duplicate check uses a Favorite with only its text set. The date is added only
            // after no match is found, and the options menu is rebuilt after the commit.
            if( item.getTitle().toString().equalsIgnoreCase("omiljeni") ) {
                sendGaEvent(AppProperties.eventActionLike);
                Favorite favorite = new Favorite();
                favorite.setText(text);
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
                sendIntent.putExtra(Intent.EXTRA_TEXT, text.trim());
                sendIntent.setType("text/plain");
                getActivity().startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.share_with)));
            }
            // Either item ends the action mode, so the bar closes after one action.
            mode.finish();
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            mMode = null;
        }
    }

}
