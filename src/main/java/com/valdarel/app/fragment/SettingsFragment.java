/*
 * Presents the app's preference screen from R.xml.settings and turns clicks on six keyed entries
 * into actions: confirmation dialogs, database tasks, or a switch to the feedback screen.
 * onCreateView looks the entries up by key, onStart registers this fragment as their click
 * listener, and onPreferenceClick dispatches on the clicked key. Most actions also send a Google
 * Analytics event through sendGaEvent.
 */
package com.valdarel.app.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.Preference;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.valdarel.app.MainActivity;
import com.valdarel.app.MainApplication;
import com.valdarel.app.R;
import com.valdarel.app.asyn.DatabaseInfoTask;
import com.valdarel.app.asyn.ExtractDatabaseTask;
import com.valdarel.app.asyn.WipeDataTask;
import com.valdarel.app.db.Db4oHelper;
import com.valdarel.app.model.AppProperties;
import com.valdarel.app.preference_lib.PreferenceFragment;

public class SettingsFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener{
    private final String TAG=this.getClass().getName();
    /**
     * Filled by key in onCreateView. A key absent from the XML leaves its field null.
     */
    private Preference prefAboutUs,prefTermsOfUse,prefSyncData,prefSendFeedback,deleteAll,dbInfo;
    private Db4oHelper db4oHelper;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.v(TAG,"onCreateView()");
        MainApplication.getGaTracker().set(Fields.SCREEN_NAME, TAG);
        // The XML must be added before the lookups below, since findPreference only finds
        // preferences that are already loaded.
        addPreferencesFromResource(R.xml.settings);
        prefSyncData = getPreferenceManager().findPreference("reset");
        prefAboutUs = getPreferenceManager().findPreference("aboutUs");
        prefTermsOfUse = getPreferenceManager().findPreference("termsOfUse");
        dbInfo=getPreferenceManager().findPreference("databaseInfo");
        prefSendFeedback = getPreferenceManager().findPreference("sendFeedback");
        deleteAll = getPreferenceManager().findPreference("deleteAll");
        return super.onCreateView(inflater, container, savedInstanceState);
    }
    @Override
    public void onStart() {
        super.onStart();
        Log.v(TAG,"onStart()");
        ((MainActivity) getActivity()).setTitle("Podešavanja");
        MainApplication.getGaTracker().send(MapBuilder.createAppView().build());

        // If a lookup returned null, the exception stops listener setup at that entry and is only
        // printed, so the entries after it get no listener.
        try {
            prefAboutUs.setOnPreferenceClickListener(this);
            prefSyncData.setOnPreferenceClickListener(this);
            prefTermsOfUse.setOnPreferenceClickListener(this);
            dbInfo.setOnPreferenceClickListener(this);
            prefSendFeedback.setOnPreferenceClickListener(this);
            deleteAll.setOnPreferenceClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        Log.v(TAG,"onPreferenceClick()");
        // Taken at each click: a reset on this screen replaces the application's helper.
        db4oHelper = ((MainApplication) getActivity().getApplication()).getDb4oHelper();
        // One builder serves every branch. The error icon is a default that each dialog branch
        // replaces.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setIcon(R.drawable.ic_action_error);
        builder.setCancelable(false);
        // Keys are matched ignoring case. The keys differ, so at most one branch runs per click.
        if (preference.getKey().equalsIgnoreCase("deleteAll")) {
            builder.setTitle(R.string.delete);
            builder.setIcon(R.drawable.ic_action_warning) ;
            builder.setMessage(R.string.this_may_take);
            builder.setPositiveButton(R.string.yap, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    sendGaEvent(AppProperties.eventActionDeleteAll);
                    // The task receives the helper fetched at this click.
                    WipeDataTask  wipeDataTask = new WipeDataTask(getActivity(),db4oHelper);
                    wipeDataTask.execute((Void)null);
                }
            });
            builder.setNegativeButton(R.string.noupe, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.create().show();
        }
        // Starts at once, with no confirmation dialog.
        if (preference.getKey().equalsIgnoreCase("databaseInfo")) {
            sendGaEvent(AppProperties.eventActionDataBaseInfo);
            DatabaseInfoTask infoTask = new DatabaseInfoTask(getActivity(),db4oHelper);
            infoTask.execute((Void)null);
        }
        if (preference.getKey().equalsIgnoreCase("reset")) {
            builder.setTitle(R.string.extract_data);
            builder.setMessage(R.string.extract_data_again);
            builder.setIcon(R.drawable.ic_action_refresh);
            builder.setPositiveButton(R.string.yes_do_it, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Order matters here: the connection is closed before its file is deleted, and
                    // ExtractDatabaseTask starts only after the file is gone.
                    db4oHelper.closeConnection();
                    getActivity().getFileStreamPath(AppProperties.dbFileName).delete();
                    ExtractDatabaseTask extractDatabaseTask = new ExtractDatabaseTask((MainActivity)getActivity());
                    extractDatabaseTask.execute((Void)null);
                }
            });
            builder.setNegativeButton(R.string.not_now, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.create().show();
        }
        if (preference.getKey().equalsIgnoreCase("sendFeedback")) {
            sendGaEvent(AppProperties.eventActionFeedback);
            // Moving to feedback needs the host to be a MainActivity, as the cast below requires.
            FeedbackFragment feedbackFragment = new FeedbackFragment();
            ((MainActivity)getActivity()).switchFragment(feedbackFragment);
        }
        // The about and terms dialogs have only a positive button and are not cancelable, so their
        // event is sent exactly when the user closes them.
        if (preference.getKey().equalsIgnoreCase("aboutUs")) {
            builder.setTitle(R.string.about);
            builder.setMessage(R.string.about_text);
            builder.setIcon(R.drawable.ic_action_about);
            builder.setPositiveButton(R.string.yap, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    sendGaEvent(AppProperties.eventActionAboutUs);
                }
            });
            builder.create().show();
        }
        if (preference.getKey().equalsIgnoreCase("termsOfUse")) {
            builder.setTitle(R.string.terms);
            builder.setMessage(R.string.terms_text);
            builder.setIcon(R.drawable.ic_action_about);
            builder.setPositiveButton(R.string.yap, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    sendGaEvent(AppProperties.eventActionTermsOfUse);
                }
            });
            builder.create().show();
        }
        // Returning true marks every click as handled, including keys that match no branch.
        return true;
    }
    /**
     * Sends a click event in the action category, labelled with the constant the caller passes.
     */
    public void sendGaEvent(String label){
        MainApplication.getGaTracker().send(MapBuilder.createEvent(AppProperties.eventCategoryAction, // Event category (required)
                AppProperties.eventActionClick, // Event action (required)
                label, // Event label
                null) // Event value
                .build());

    }
}
