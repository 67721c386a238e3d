/*
 * Brings local content up to date with remote services in five stages: sources, texts, hadith,
 * Quran and tefsir. onPreExecute shows a spinner and reads each local count on the UI thread.
 * doInBackground passes those counts to the matching service, saves what the service returns
 * through the db helper, and posts each stage and sub-step to the spinner. The stages are nested,
 * so each later stage runs only while the task is not cancelled. msg holds the outcome, shown as a
 * toast in onPostExecute. Both end callbacks reload the activity's menu, and only a finished run
 * removes the sync menu item.
 */
package com.valdarel.app.asyn;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.valdarel.app.MainActivity;
import com.valdarel.app.R;
import com.valdarel.app.db.Db4oHelper;
import com.valdarel.app.model.Hadith;
import com.valdarel.app.model.HadithCategory;
import com.valdarel.app.model.Quran;
import com.valdarel.app.model.QuranAyah;
import com.valdarel.app.model.QuranSurah;
import com.valdarel.app.model.Source;
import com.valdarel.app.model.Tefsir;
import com.valdarel.app.model.Text;
import com.valdarel.app.model.TextCategory;
import com.valdarel.app.services.ServiceHadith;
import com.valdarel.app.services.ServiceQuran;
import com.valdarel.app.services.ServiceSource;
import com.valdarel.app.services.ServiceTefsir;
import com.valdarel.app.services.ServiceText;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;

public class SyncTask extends AsyncTask<Void, String, Void> {

	private final String TAG = getClass().getName();
	private Db4oHelper db4oHelper;
	private Activity activity;
	private ProgressDialog dialog;
	/**
	 * Overwritten by each stage and by the outer catches, so the toast reports either the last
	 * stage reached or the error that stopped the run.
	 */
	private String msg = "No msg";
	/**
	 * Local counts taken in onPreExecute before any stage runs. These are the values each
	 * service's initiateSync receives, so they reflect the database as it was before this run
	 * saved anything.
	 */
	private Integer totalSources;
	private Integer totalTexts;
	private Integer totalTextCategories;
	private Integer totalHadith;
	private Integer totalHadithCategories;
	private Integer totalTefsir;
	private Integer totalQuran;
	private Integer totalSurah;
	private Integer totalAyah;

	public SyncTask(Activity activity, Db4oHelper db4oHelper) {
		Log.v(TAG, "SyncTask()");
		this.activity = activity;
		this.db4oHelper = db4oHelper;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		// TODO move to resources
		dialog = new ProgressDialog(activity);
		dialog.setIndeterminate(false);
		dialog.setCancelable(false);
		dialog.setIcon(R.drawable.ic_action_import_export);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setTitle("Sinhronizacija u toku");
		dialog.setMessage(activity.getText(R.string.pls_wait));
		// Requests cancellation with interruption. The isCancelled checks in doInBackground skip
		// the remaining work, and the framework calls onCancelled instead of onPostExecute.
		dialog.setButton("Zaustavi", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				SyncTask.this.cancel(true);
			}
		});
		dialog.show();
		totalSources = db4oHelper.countObjects(new Source());
		totalTexts = db4oHelper.countObjects(new Text());
		totalTextCategories = db4oHelper.countObjects(new TextCategory());
		totalHadith = db4oHelper.countObjects(new Hadith());
		totalHadithCategories = db4oHelper.countObjects(new HadithCategory());
		totalTefsir = db4oHelper.countObjects(new Tefsir());
		totalQuran = db4oHelper.countObjects(new Quran());
		totalSurah = db4oHelper.countObjects(new QuranSurah());
		totalAyah = db4oHelper.countObjects(new QuranAyah());
	}

	@Override
	protected Void doInBackground(Void... params) {

		try {
			// Each stage has its own InterruptedException catch. An interrupted stage therefore
			// sets msg and falls through to the next isCancelled check instead of leaving the
			// method.
			try {

				publishProgress("1/5, " + activity.getString(R.string.sync_source_wait));
				ServiceSource serviceSource = new ServiceSource();
				serviceSource.initiateSync(totalSources);
				if (isCancelled()) {
					return null;
				}
				db4oHelper.syncSources(serviceSource.getSources());
				// Only requests a garbage collection before the next stage loads its data.
				System.gc();
				msg = activity.getString(R.string.done);
			} catch (InterruptedException e) {
				e.printStackTrace();
				msg = activity.getString(R.string.all_good);
			}

			// The text stage has no cancel checks between its fetch and its two saves, so once it
			// starts it saves both the categories and the texts.
			if (!isCancelled()) {
				try {
					publishProgress("2/5, " + activity.getString(R.string.sync_text_wait));
					ServiceText serviceText = new ServiceText();
					serviceText.initiateSync(totalTextCategories, totalTexts);
					publishProgress("2/5, " + activity.getString(R.string.sync_text_wait) + " snimam kategorije");
					db4oHelper.syncTextCategories(serviceText.getCategories());
					publishProgress("2/5, " + activity.getString(R.string.sync_text_wait) + " snimam tekstove");
					db4oHelper.syncText(serviceText.getTexts());
					System.gc();
					msg = activity.getString(R.string.done);
				} catch (InterruptedException e) {
					e.printStackTrace();
					msg = activity.getString(R.string.all_good);
				}

				if (!isCancelled()) {
					try {
						publishProgress("3/5, " + activity.getString(R.string.sync_hadith_wait));
						ServiceHadith serviceHadith = new ServiceHadith();
						serviceHadith.initiateSync(totalHadithCategories, totalHadith);
						if (isCancelled()) {
							return null;
						}
						publishProgress("3/5, " + activity.getString(R.string.sync_hadith_wait) + " snimam kategorije");
						db4oHelper.syncHadithCategories(serviceHadith.getCategories());
						if (isCancelled()) {
							return null;
						}
						publishProgress("3/5, " + activity.getString(R.string.sync_hadith_wait) + " snimam hadise");
						db4oHelper.syncHadith(serviceHadith.getHadiths());
						System.gc();
						msg = activity.getString(R.string.done);
					} catch (InterruptedException e) {
						e.printStackTrace();
						msg = activity.getString(R.string.all_good);
					}

					if (!isCancelled()) {
						try {
							publishProgress("4/5, " + activity.getString(R.string.sync_quran_wait));
							ServiceQuran serviceQuran = new ServiceQuran();
							// local counts are doubled before being passed to the service
							serviceQuran.initiateSync(totalQuran * 2, totalSurah * 2, totalAyah * 2);
							if (isCancelled()) {
								return null;
							}
							publishProgress("4/5, " + activity.getString(R.string.sync_quran_wait) + " snimam Quran");
							db4oHelper.syncQuran(serviceQuran.getQuran());
							if (isCancelled()) {
								return null;
							}
							publishProgress("4/5, " + activity.getString(R.string.sync_quran_wait) + " snimam Sure");
							db4oHelper.syncQuranSurah(serviceQuran.getSurahs());
							if (isCancelled()) {
								return null;
							}
							publishProgress("4/5, " + activity.getString(R.string.sync_quran_wait) + " snimam Ajete");
							db4oHelper.syncQuranAyah(serviceQuran.getAyahs());
							System.gc();
							msg = activity.getString(R.string.done);
						} catch (InterruptedException e) {
							e.printStackTrace();
							msg = activity.getString(R.string.all_good);
						}

						if (!isCancelled()) {
							try {
								publishProgress("5/5, " + activity.getString(R.string.sync_tefsir_wait));
								ServiceTefsir serviceTefsir = new ServiceTefsir();
								serviceTefsir.initiateSync(totalTefsir);
								if (isCancelled()) {
									return null;
								}
								publishProgress("5/5, " + activity.getString(R.string.sync_tefsir_wait) + " snimam tefsir");
								db4oHelper.syncTefsir(serviceTefsir.getTefsirs());
								System.gc();
								msg = activity.getString(R.string.done);
							} catch (InterruptedException e) {
								e.printStackTrace();
								msg = activity.getString(R.string.done);
							}
						}
					}
				}
			}
		} catch (ClientProtocolException e) {
			// ClientProtocolException is a subclass of IOException, so it must be caught first, or
			// the compiler rejects this clause as unreachable. Any of these three outer catches
			// ends every remaining stage.
			e.printStackTrace();
			msg = activity.getString(R.string.ups_went_wrong);
		} catch (IOException e) {
			e.printStackTrace();
			msg = activity.getString(R.string.pls_check_internet_connection);
		} catch (java.lang.OutOfMemoryError e) {
			// Catching the error lets doInBackground return normally, so onPostExecute still runs
			// and shows this message.
			e.printStackTrace();
			msg = "OutOfMemoryError - aplikacija treba vise memorije";
		}
		return null;
	}

	@Override
	protected void onProgressUpdate(String... params) {
		super.onProgressUpdate(params);
		dialog.setMessage(params[0]);
	}

	@Override
	protected void onCancelled() {
		// Runs instead of onPostExecute after a cancel, so no toast is shown and the sync menu
		// item stays. The cast requires the task to have been started from MainActivity.
		super.onCancelled();
		// TODO - dodati lijep dijalog
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
		((MainActivity) activity).reloadMenu();
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
		((MainActivity) activity).reloadMenu();
		((MainActivity) activity).removeSyncMenuItem();
		// msg is read on the UI thread after doInBackground returns, and AsyncTask orders that
		// read after every write to it.
		Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
	}
}
