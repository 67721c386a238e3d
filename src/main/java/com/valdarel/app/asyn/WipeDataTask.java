/*
 * Deletes the stored database file on a background thread behind a spinner that cannot be
 * cancelled. When that is done, it closes the spinner, reloads the activity's menu and shows a
 * done toast. The helper's closeConnection runs before the delete and openCoonnection runs after
 * it, both on the worker thread, before onPostExecute.
 */
package com.valdarel.app.asyn;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.valdarel.app.MainActivity;
import com.valdarel.app.R;
import com.valdarel.app.db.Db4oHelper;
import com.valdarel.app.model.AppProperties;

public class WipeDataTask extends AsyncTask<Void, Void, Void> {
	private final String TAG = getClass().getName();
	private Db4oHelper db4oHelper;
	private Activity activity;
	private ProgressDialog dialog;

	public WipeDataTask(Activity activity, Db4oHelper db4oHelper) {
		Log.v(TAG, "WipeDataTask()");
		this.activity = activity;
		this.db4oHelper = db4oHelper;

	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		// TODO move to resources
		dialog = new ProgressDialog(activity);
		dialog.setIndeterminate(true);
		dialog.setCancelable(false);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setIcon(R.drawable.ic_action_discard);
		dialog.setTitle(activity.getString(R.string.wipe));
		dialog.setMessage(activity.getString(R.string.wipe_data));
		dialog.show();
	}

	@Override
	protected Void doInBackground(Void... params) {
		// Runs first so the file is deleted while the helper holds no open connection to it.
		db4oHelper.closeConnection();
		// The database file in the app's databases directory. The delete result is not checked.
		activity.getDatabasePath(AppProperties.dbFileName).delete();
		db4oHelper.openCoonnection();
		return null;
	}

	@Override
	protected void onProgressUpdate(Void... values) {
		super.onProgressUpdate(values);
		// TODO dialog
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
		((MainActivity) activity).reloadMenu();
		Toast.makeText(activity, R.string.done, Toast.LENGTH_LONG).show();
	}
}
