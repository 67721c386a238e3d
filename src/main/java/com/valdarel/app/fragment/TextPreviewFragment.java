/*
 * Shows one text, chosen by the heading stored under "heading" in the arguments, with action-bar
 * items for adding it to favorites and for sharing it. onAttach loads the Text by that heading and
 * its TextCategory by the text's category id, and onCreateView uses both for the content and the
 * title, so attach must come first. Saving a favorite stores the heading and body joined by a
 * newline, after checking that no equal favorite exists, and sets the current date. Sharing sends
 * the displayed text through a chooser.
 */
package com.valdarel.app.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.valdarel.app.MainActivity;
import com.valdarel.app.MainApplication;
import com.valdarel.app.R;
import com.valdarel.app.db.Db4oHelper;
import com.valdarel.app.model.AppProperties;
import com.valdarel.app.model.Favorite;
import com.valdarel.app.model.Text;
import com.valdarel.app.model.TextCategory;

import java.util.Date;

public class TextPreviewFragment extends SherlockFragment {
    private final String TAG = getClass().getName();
    private Db4oHelper db4oHelper;
    private TextView textView;
    private String heading;
    private Text text;
    private TextCategory textCategory;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.v(TAG, "onAttach()");
        db4oHelper = ((MainApplication) getActivity().getApplication())
            .getDb4oHelper();
        heading = getArguments().getString("heading");
        // These lookups run on the calling thread during attach, with no background task, so text
        // and textCategory are ready when onCreateView reads them.
        text = db4oHelper.get(new Text(heading));
        textCategory = db4oHelper
            .get(new TextCategory(text.getIdCategory()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        Log.v(TAG, "onCreateView()");
        // Without this, onCreateOptionsMenu is not called for this fragment.
        setHasOptionsMenu(true);
        MainApplication.getGaTracker().set(Fields.SCREEN_NAME, TAG);
        View view = inflater.inflate(R.layout.text_preview, null);
        textView = (TextView) view.findViewById(R.id.textViewOnly);
        MainApplication.getGaTracker().send(MapBuilder.createAppView().build());
        MainApplication.getGaTracker().send(
            MapBuilder.createEvent(AppProperties.eventCategoryContentPreview,
                AppProperties.eventActionText, text.getHeading(), null).build());
        String content;
        // If the title line throws after content was set, the catch overwrites content with the
        // exception's string. That message is then what the view shows and what sharing sends.
        try {
            content = text.getText();
            getSherlockActivity().setTitle(
                getString(R.string.text) + ">"
                    + textCategory.getName() + ">" + text.getHeading());
        } catch (Exception e) {
            e.printStackTrace();
            content = e.toString();
        }
        textView.setText(content);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        Log.v(TAG, "onCreateOptionsMenu()");
        // The titles also serve as identifiers: onOptionsItemSelected matches them ignoring case,
        // so renaming an item needs the matching check changed too.
        menu.add("Omiljeni").setIcon(R.drawable.ic_action_good)
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add("Podjeli").setIcon(R.drawable.ic_action_share)
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.v(TAG, "onOptionsItemSelected()");
        if (item.getTitle().toString().equalsIgnoreCase("omiljeni")) {
            sendGaEvent(AppProperties.eventActionLike);
            Favorite favorite = new Favorite();
            // The favorite is built from heading plus newline plus body, and doesExists is given
            // it before a date is set. A favorite with the same heading and body only triggers a
            // toast, and nothing new is stored.
            favorite.setText(text.getHeading() + "\n" + text.getText());
            if (db4oHelper.doesExists(favorite)) {
                Toast.makeText(getActivity(), "Već postoji u omiljenim..", Toast.LENGTH_LONG).show();
            } else {
                favorite.setDate(new Date());
                db4oHelper.storeAndCommit(favorite);
                ((MainActivity) getActivity()).recreateOptionsMenu();
                Toast.makeText(getActivity(), "Dodato u omiljene..", Toast.LENGTH_LONG).show();
            }
        }
        if (item.getTitle().toString().equalsIgnoreCase("podjeli")) {
            sendGaEvent(AppProperties.eventActionShare);
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            // Shares the view's current text, not the stored Text, so it sends whatever
            // onCreateView put there.
            sendIntent.putExtra(Intent.EXTRA_TEXT, textView.getText()
                .toString());
            sendIntent.setType("text/plain");
            getActivity().startActivity(
                Intent.createChooser(sendIntent,
                    getResources().getText(R.string.share_with)));
        }
        // Both title checks run independently, and the item is then passed on to the superclass,
        // whose result is returned.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends a click event in the action category, with the given action string as the label.
     */
    public void sendGaEvent(String action) {
        MainApplication.getGaTracker().send(
            MapBuilder.createEvent(AppProperties.eventCategoryAction,
                AppProperties.eventActionClick, action, null).build());
    }
}
