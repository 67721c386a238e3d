/*
 * Shows a screen with one button that starts a SyncTask on each tap, passing the current activity
 * and the application's shared Db4oHelper. onCreateView inflates the layout and keeps the button.
 * onStart then sets the title, sends a screen view, fetches the helper and attaches the click
 * listener, so the listener is only wired after the view exists.
 */
package com.valdarel.app.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.valdarel.app.MainApplication;
import com.valdarel.app.R;
import com.valdarel.app.asyn.SyncTask;
import com.valdarel.app.db.Db4oHelper;

public class SyncFragment extends SherlockFragment {

    private final String TAG = getClass().getName();
    private Db4oHelper db4oHelper;
    private Button btnSync;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.v(TAG, "onCreateView()");
        MainApplication.getGaTracker().set(Fields.SCREEN_NAME, TAG);
        View view = inflater.inflate(R.layout.sync, null);
        btnSync = (Button) view.findViewById(R.id.buttonSync);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.v(TAG, "onStart()");
        getSherlockActivity().setTitle("Početna sinhronizacija");
        MainApplication.getGaTracker().send(MapBuilder.createAppView().build());
        db4oHelper = ((MainApplication) getActivity().getApplication()).getDb4oHelper();
        btnSync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // A new task is built for every tap because an AsyncTask instance can be executed
               // only once; calling execute twice on the same instance throws.
               SyncTask syncTask=new SyncTask(getActivity(), db4oHelper);
               syncTask.execute(null, null, null);
            }
        });
    }
}
