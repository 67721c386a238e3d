/*
 * A button-based settings screen offering database info, wipe, sync, feedback, about and terms.
 * onCreateView inflates R.layout.settings_old and hides the delete button and its text. onStart
 * takes the database helper from the application and registers this fragment on every button, and
 * onClick dispatches on the clicked view's id.
 */
package com.valdarel.app.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.valdarel.app.MainActivity;
import com.valdarel.app.MainApplication;
import com.valdarel.app.R;
import com.valdarel.app.asyn.DatabaseInfoTask;
import com.valdarel.app.asyn.SyncTask;
import com.valdarel.app.asyn.WipeDataTask;
import com.valdarel.app.db.Db4oHelper;

public class SettingsSimpleFragment extends Fragment implements View.OnClickListener{
    /**
     * Found in onCreateView and given listeners in onStart, so onClick can only fire after both
     * have run.
     */
    private Button btnInfo, btnDeleteAll, btnSync, btnFedback, btnAbout, btnTerms;
    private final String TAG = this.getClass().getName();
    private Db4oHelper db4oHelper;
    private TextView textViewDelete;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.v(TAG, "onCreateView()");
        MainApplication.getGaTracker().set(Fields.SCREEN_NAME, TAG);
        View view = inflater.inflate(R.layout.settings_old, null);
        btnInfo = (Button) view.findViewById(R.id.buttoInfo);
        btnDeleteAll = (Button) view.findViewById(R.id.buttonDelete);
        // The delete button is hidden together with textViewDelete, yet it still gets a listener
        // in onStart. Its case in onClick runs only if the button is made visible again.
        btnDeleteAll.setVisibility(View.GONE);
        btnSync = (Button) view.findViewById(R.id.buttonSync);
        btnFedback = (Button) view.findViewById(R.id.buttonFeedback);
        btnAbout = (Button) view.findViewById(R.id.buttonAboutUs);
        btnTerms = (Button) view.findViewById(R.id.buttonTerms);
        textViewDelete=(TextView)view.findViewById(R.id.textViewDelete);
        textViewDelete.setVisibility(View.GONE);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.v(TAG,
                "onStart()");
        MainApplication.getGaTracker().send(MapBuilder.createAppView().build());
        ((MainActivity)getActivity()).setTitle("Podešavanja");
        // Fetched at each start, so a helper the application replaced while this screen was
        // stopped is picked up on return. That same instance is passed to every task started from
        // onClick.
        db4oHelper = ((MainApplication) getActivity().getApplication()).getDb4oHelper();
        btnInfo.setOnClickListener(this);
        btnDeleteAll.setOnClickListener(this);
        btnSync.setOnClickListener(this);
        btnFedback.setOnClickListener(this);
        btnAbout.setOnClickListener(this);
        btnTerms.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Log.v(TAG, "onClick()");
        // One builder is shared, so the info icon and the non-cancelable flag apply to every
        // dialog shown below.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setIcon(android.R.drawable.ic_menu_info_details);
        builder.setCancelable(false);
        switch (v.getId()) {
            case R.id.buttoInfo:
                // Starts immediately; only the delete and sync actions ask for confirmation first.
                DatabaseInfoTask infoTask = new DatabaseInfoTask(getActivity(),db4oHelper);
                infoTask.execute((Void)null);
                break;
            case R.id.buttonDelete:
                builder.setTitle(R.string.delete);
                builder.setMessage(R.string.this_may_take);
                builder.setPositiveButton(R.string.yap, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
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
                break;
            case R.id.buttonSync:
                builder.setTitle(R.string.sync);
                builder.setMessage(R.string.operation_may_take);
                builder.setPositiveButton(R.string.yes_do_it, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Runs only after the user confirms; the "not now" button closes the
                        // dialog without effect.
                        SyncTask syncTask = new SyncTask(getActivity(),db4oHelper);
                        syncTask.execute((Void)null);
                    }
                });
                builder.setNegativeButton(R.string.not_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.create().show();
                break;
            case R.id.buttonFeedback:
                // The feedback screen replaces this one through MainActivity, so the host activity
                // must be a MainActivity.
                FeedbackFragment feedbackFragment = new FeedbackFragment();
                ((MainActivity)getActivity()).switchFragment(feedbackFragment);
                break;
            case R.id.buttonAboutUs:
                builder.setTitle(R.string.about);
                builder.setMessage(R.string.about_text);
                // With cancelable off, this no-op button is the only way to close the about
                // dialog. The terms dialog below works the same way.
                builder.setPositiveButton(R.string.yap, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.create().show();
                break;
            case R.id.buttonTerms:
                builder.setTitle(R.string.terms);
                builder.setMessage(R.string.terms_text);
                builder.setPositiveButton(R.string.yap, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.create().show();
                break;
        }
    }
}
