/*
 * Displays the tefsir for one surah, chosen by the integer stored under "key" in the fragment
 * arguments. onAttach reads that number and the shared Db4oHelper, and onCreateView inflates the
 * text view. Each onStart runs PopulateTefsir, which shows a non-cancelable spinner and looks up
 * the surah and its tefsir off the UI thread. Back on the UI thread it fills the text, sets the
 * title and closes the spinner. The quranSurah, tefsir and content fields are written by the
 * background step and read only in onPostExecute.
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
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.valdarel.app.MainApplication;
import com.valdarel.app.R;
import com.valdarel.app.db.Db4oHelper;
import com.valdarel.app.model.QuranSurah;
import com.valdarel.app.model.Tefsir;

public class TefsirPreviewFragment extends SherlockFragment {
    private final String TAG = getClass().getName();
    private Db4oHelper db4oHelper;
    private TextView textView;
    private Integer selectedSurahNumber;
    private Tefsir tefsir;
    private QuranSurah quranSurah;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.v(TAG, "onAttach()");
        db4oHelper = ((MainApplication) getActivity().getApplication())
            .getDb4oHelper();
       // getArguments() must be non-null here or this throws. Bundle.getInt returns 0 when "key"
       // is absent, so a missing argument queries surah 0 instead of failing.
       selectedSurahNumber = getArguments().getInt("key");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        Log.v(TAG, "onStart()");
        MainApplication.getGaTracker().set(Fields.SCREEN_NAME, TAG);
        View view = inflater.inflate(R.layout.text_preview, null);
        textView = (TextView) view.findViewById(R.id.textViewOnly);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.v(TAG, "onStart()");
        MainApplication.getGaTracker().send(MapBuilder.createAppView().build());
        // A fresh task runs on every onStart, so coming back to this fragment reloads the data
        // from the database and shows the spinner again.
        new PopulateTefsir().execute(null, null, null);
    }

    private class PopulateTefsir extends AsyncTask<Void, Void, Void> {
        ProgressDialog dialog;
        String content;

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
            try {
               // Both lookups are given objects that carry only the surah number. Any exception
               // from here to the concatenation is caught, for example a tefsir that comes back
               // without data to read. The catch leaves content empty, so the view is blanked
               // instead of the task failing.
               quranSurah = db4oHelper.get(new QuranSurah(selectedSurahNumber));
               tefsir = db4oHelper.get(new Tefsir(selectedSurahNumber));
               content = tefsir.getText().concat("\n" + tefsir.getDescription()).concat("\n\n" + tefsir.getText());
            } catch (Exception e) {
                e.printStackTrace();
                content = "";
            }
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
            textView.setText(content);
            // When the surah is found, the title is the quran string, the surah's Bosnian
            // translation and the tefsir string, joined by ">".
            if (quranSurah != null)
                getSherlockActivity().setTitle(getString(R.string.quran) + ">"
                    + quranSurah.getBosnianTranslation() + ">" + getString(R.string.tefsir));
            if (dialog.isShowing())
                dialog.dismiss();
        }

    }
}
