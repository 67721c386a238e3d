/*
 * Runs the extraction of the bundled archive as an AsyncTask with a cancelable spinner, and
 * records any IO failure in the failed flag for the UI-thread completion step. doInBackground
 * checks the asset list and unzips through FileManager; on error it posts the error text to the
 * spinner. onPostExecute calls initalizeDbHelper and initiateSyncNeeded only on success, then
 * shows an alert saying done or error. A cancelled run ends in onCancelled, which skips both the
 * reinitialisation and the alert.
 */
package com.valdarel.app.asyn;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import com.valdarel.app.MainActivity;
import com.valdarel.app.MainApplication;
import com.valdarel.app.R;
import com.valdarel.app.model.AppProperties;
import com.valdarel.app.util.FileManager;

import java.io.IOException;
import java.util.Arrays;

/**
 * Unzips the database archive bundled in assets into the app's databases folder and, when that
 * works, re-initialises the application's db helper.
 */
public class ExtractDatabaseTask extends AsyncTask<Void, String, Void> {
	private final String TAG = getClass().getName();
	private MainActivity mainActivity;
	private ProgressDialog dialog;
	private AlertDialog.Builder builder;
	/**
	 * Written on the worker thread and read in onPostExecute, and AsyncTask makes such field
	 * writes visible there. It stays false unless an IOException is caught.
	 */
	private boolean failed;

	public ExtractDatabaseTask(MainActivity mainActivity) {
		Log.v(TAG, "ExtractDatabaseTask()");
		this.mainActivity = mainActivity;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		Log.v(TAG, "onPreExecute()");
		dialog = new ProgressDialog(mainActivity);
		dialog.setIndeterminate(true);
		dialog.setCancelable(false);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setTitle(mainActivity.getString(R.string.procesing));
		dialog.setMessage(mainActivity.getText(R.string.pls_wait));
		dialog.setIcon(R.drawable.ic_action_data_usage);
		dialog.setButton(mainActivity.getString(R.string.stop), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ExtractDatabaseTask.this.cancel(true);
			}
		});
		if (!dialog.isShowing()) {
			dialog.show();
		}

		builder = new AlertDialog.Builder(mainActivity);
		builder.setIcon(R.drawable.ic_action_data_usage);
		builder.setPositiveButton(R.string.yes_do_it, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				/* nothing */
			}
		});
	}

	@Override
	protected Void doInBackground(Void... params) {
		Log.v(TAG, "doInBackground()");
		publishProgress(mainActivity.getString(R.string.procesing));
		try {
			// list("") returns the names at the root of assets. Throwing here sends a missing
			// archive through the same catch, and the same error report, as a failed unzip.
			if (!Arrays.asList(mainActivity.getResources().getAssets().list("")).contains(AppProperties.zippedDbFileName)) {
				throw new IOException();
			}
			// The target is the databases folder next to files in the app's private data
			// directory, which is also where getDatabasePath resolves.
			FileManager.unZipIt(mainActivity.getAssets().open(AppProperties.zippedDbFileName), mainActivity.getFilesDir().getParent() + "/databases");
		} catch (IOException e) {
			e.printStackTrace();
			// The error text replaces the spinner message, and onPostExecute then reports it.
			failed = true;
			publishProgress(mainActivity.getString(R.string.error));
		}
		return null;
	}

	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
		Log.v(TAG, "onProgressUpdate()");
		dialog.setMessage(values[0]);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		Log.v(TAG, "onCancelled()");
		dialog.dismiss();
		// TODO dialog
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		Log.v(TAG, "onPostExecute()");
		// Only an unpacked database is opened and checked against the server.
		if (!failed) {
			((MainApplication) mainActivity.getApplication()).initalizeDbHelper();
			mainActivity.initiateSyncNeeded();
		}
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
		builder.setTitle(mainActivity.getString(R.string.data_base_info));
		builder.setMessage(mainActivity.getString(failed ? R.string.error : R.string.done));
		builder.create().show();
	}
}
