/*
 * Counts the stored objects of each model type through the db helper on a background thread, turns
 * the database size into a readable unit and shows all totals in an alert when the work ends.
 * onPreExecute builds a spinner that only its button can stop, plus a result dialog builder.
 * doInBackground reports each of ten steps through publishProgress, and onProgressUpdate writes
 * each step into the spinner. onPostExecute closes the spinner and fills the builder with dbInfo.
 */
package com.valdarel.app.asyn;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import com.valdarel.app.R;
import com.valdarel.app.db.Db4oHelper;
import com.valdarel.app.model.Favorite;
import com.valdarel.app.model.Hadith;
import com.valdarel.app.model.HadithCategory;
import com.valdarel.app.model.Quran;
import com.valdarel.app.model.QuranAyah;
import com.valdarel.app.model.QuranSurah;
import com.valdarel.app.model.Tefsir;
import com.valdarel.app.model.Text;
import com.valdarel.app.model.TextCategory;

import java.text.DecimalFormat;

public class DatabaseInfoTask extends AsyncTask<Void, String, Void> {
	private final String TAG = getClass().getName();
	private Db4oHelper db4oHelper;
	private Activity activity;
	private ProgressDialog dialog;
	private AlertDialog.Builder builder;
	/**
	 * Filled only at the end of step 10. A cancelled run goes to onCancelled instead of
	 * onPostExecute, so in a normal run onPostExecute sees it filled.
	 */
	private String dbInfo = "";

	public DatabaseInfoTask(Activity activity, Db4oHelper db4oHelper) {
		Log.v(TAG, "DatabaseInfoTask()");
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
		dialog.setTitle(activity.getString(R.string.procesing));
		dialog.setMessage(activity.getText(R.string.pls_wait));
		dialog.setIcon(R.drawable.ic_action_warning);
		dialog.setButton("Zaustavi", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Requests cancellation with interruption. doInBackground stops at its next
				// isCancelled check, and the framework then calls onCancelled rather than
				// onPostExecute.
				DatabaseInfoTask.this.cancel(true);
			}
		});
		dialog.show();

		// Prepared here on the UI thread. Its title and message are set only in onPostExecute,
		// once dbInfo is known.
		builder = new AlertDialog.Builder(activity);
		builder.setIcon(R.drawable.ic_action_data_usage);
		builder.setPositiveButton(R.string.yap, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				/* nothing */
			}
		});

	}

	@Override
	protected Void doInBackground(Void... params) {

		DecimalFormat twoDForm = new DecimalFormat("#.##");

		publishProgress("1/10, Broim Quran...");
		Integer totalQurans = db4oHelper.countObjects(new Quran());
		publishProgress("2/10, Broim sure...");
		Integer totalSurahs = db4oHelper.countObjects(new QuranSurah());
		// Steps 1 and 2 both run before this first check, so a cancel during step 1 still counts
		// surahs. Steps 5 and 6, and steps 7 to 9, are grouped between checks the same way.
		if (!isCancelled()) {
			publishProgress("3/10, Broim ajete...");
			Integer totalAyahs = db4oHelper.countObjects(new QuranAyah());
			if (!isCancelled()) {
				publishProgress("4/10, Broim tefsr...");
				Integer totalTefsirs = db4oHelper.countObjects(new Tefsir());
				if (!isCancelled()) {
					publishProgress("5/10, Broim tekstove...");
					Integer totalTexts = db4oHelper.countObjects(new Text());
					publishProgress("6/10, Broim tekst kategorije...");
					Integer totalTextCategories = db4oHelper.countObjects(new TextCategory());
					if (!isCancelled()) {
						publishProgress("7/10, Broim hadis...");
						Integer totalHadiths = db4oHelper.countObjects(new Hadith());
						publishProgress("8/10, Broim kategorije hadisa...");
						Integer totalHadithCategories = db4oHelper.countObjects(new HadithCategory());
						publishProgress("9/10, Broim omiljene...");
						Integer totalFavorites = db4oHelper.countObjects(new Favorite());
						if (!isCancelled()) {
							publishProgress("10/10, Ra\u010dunam veli\u010dinu baze...");
							Long dbSize = db4oHelper.totalDbSize();
							String stringDbSize = dbSize.toString();
							// The thresholds are decimal. With the #.## pattern, 2500 becomes 2.5
							// Kb and 1536000 becomes 1.54 Mb, and the decimal separator follows
							// the default locale. A size of 1000 or less keeps the plain number
							// with no unit.
							if (dbSize > 1000 && dbSize < 1000000) {
								stringDbSize = twoDForm.format(dbSize / 1000.0) + " Kb";
							}
							if (dbSize >= 1000000) {
								stringDbSize = twoDForm.format(dbSize / 1000000.0) + " Mb";
							}
							dbInfo = "Qurana: " + totalQurans + "\nSura: " + totalSurahs + "\nAjeta: " + totalAyahs + "\nTefsira: " + totalTefsirs + "\nKategorija hadisa: " + totalHadithCategories
									+ "\nHadisa: " + totalHadiths + "\nKategorija tekstova: " + totalTextCategories + "\nTekstova: " + totalTexts + "\nOmiljenih: " + totalFavorites + "\nVeli\u010dina baze: "
									+ stringDbSize;
						}
					}
				}
			}
		}
		return null;
	}

	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
		dialog.setMessage(values[0]);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		dialog.dismiss();
		// TODO dialog
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
		System.out.println(db4oHelper.toString());
		builder.setTitle(activity.getString(R.string.data_base_info));
		builder.setMessage(dbInfo);
		builder.create().show();
	}
}
