/*
 * Collects a name, an optional mail address, feedback text and a star rating, and sends them from
 * a background task when the send menu item is tapped. onCreateView binds the form fields, and
 * onStart resets the rating to 2.5 each time the screen starts. onOptionsItemSelected checks the
 * input in order and stops at the first failing rule with a toast. Only input that passes every
 * check is packed into a Feedback and handed to LocalTask. The task shows a spinner, takes a reply
 * string from the service, and either clears the form after a "true" reply or shows the reply or
 * an error text as a toast.
 */
package com.valdarel.app.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.valdarel.app.MainApplication;
import com.valdarel.app.R;
import com.valdarel.app.model.Feedback;
import com.valdarel.app.services.ServiceUser;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;

@SuppressLint("NewApi")
public class FeedbackFragment extends SherlockFragment {
	private final String TAG = this.getClass().getName();

	/**
	 * Bound in onCreateView and read later by the menu handler and by LocalTask when it clears the
	 * form.
	 */
	EditText etUsrname, etMail, etFeedback;
	RatingBar ratingBar;
	Feedback feedback;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.v(TAG, "onCreateView()");
		this.setHasOptionsMenu(true);

		MainApplication.getGaTracker().set(Fields.SCREEN_NAME, TAG);

		View rootView = inflater.inflate(R.layout.feedback, null);
		etUsrname = (EditText) rootView.findViewById(R.id.etUserrName);
		etMail = (EditText) rootView.findViewById(R.id.etMail);
		etFeedback = (EditText) rootView.findViewById(R.id.etFeedback);
		ratingBar = (RatingBar) rootView.findViewById(R.id.rbFeedback);
		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.v(TAG, "onStart()");

		// Send google analytics appView hit
		MainApplication.getGaTracker().send(MapBuilder.createAppView().build());

		// Runs on every start, so a rating set before leaving the screen is lost.
		ratingBar.setRating(Float.valueOf("2.5"));

		getSherlockActivity().setTitle(
				getString(R.string.settings) + "/" + getString(R.string.feedback));
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, com.actionbarsherlock.view.MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		menu.add("Pošalji")
				.setIcon(R.drawable.ic_action_send_now)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getTitle().toString().equalsIgnoreCase("Pošalji")) {
			// First rule: both name and feedback blank after trimming. If only the feedback is
			// blank, the third rule catches it further down.
			if (etUsrname.getText().toString().trim().equalsIgnoreCase("")
					&& etFeedback.getText().toString().trim()
							.equalsIgnoreCase("")) {
				Toast.makeText(getActivity(), R.string.pls_input_required,
						Toast.LENGTH_SHORT).show();

			} else if (!etMail.getText().toString().trim().equals("")
					&& !etMail
							.getText()
							.toString()
							.matches(Patterns.EMAIL_ADDRESS.toString())) {
				Toast.makeText(getActivity(), "Laziro si mail..",
						Toast.LENGTH_SHORT).show();

			} else if (etFeedback.getText().toString().trim().isEmpty()) {
				Toast.makeText(getActivity(),
						"Nemosh poslati prazan feedback..",
						Toast.LENGTH_SHORT).show();

			} else {
				feedback = new Feedback();
				feedback.setUserName(etUsrname.getText().toString());
				feedback.setMail(etMail.getText().toString());
				feedback.setText(etFeedback.getText().toString());
				// Doubles the star value, so a rating of 2.5 becomes 5.0 and 3.5 becomes 7.0.
				feedback.setUrgent(ratingBar.getRating() * 2);
				Log.v(TAG, feedback.toString());
				// Only params[0] is read in doInBackground; the two null entries are extra varargs
				// that are ignored.
				new LocalTask()
						.execute(feedback, null, null);
			}

		}
		// The superclass result is returned whether or not the send item was handled.
		return super.onOptionsItemSelected(item);
	}

	private class LocalTask extends AsyncTask<Feedback, Void, Void> {
		private ProgressDialog dialog;
		/**
		 * Reply text from the service; only the exact string "true" counts as success, and
		 * anything else is shown to the user as is.
		 */
		String responce = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(getActivity());
			dialog.setIndeterminate(false);
			// The dialog cannot be cancelled, so the user cannot dismiss the spinner while the
			// request runs.
			dialog.setCancelable(false);
			dialog.setIcon(R.drawable.ic_action_warning);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setTitle(getActivity().getString(R.string.sending));
			dialog.setMessage(getActivity().getText(R.string.pls_wait));
			dialog.show();
		}

		@Override
		protected Void doInBackground(Feedback... params) {

			try {
				ServiceUser service = new ServiceUser(params[0]);
				responce = service.sendFeedback();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				responce = getString(R.string.ups_went_wrong);
			} catch (IOException e) {
				e.printStackTrace();
				responce = getString(R.string.pls_check_internet_connection);
			} catch (RuntimeException e) {
				e.printStackTrace();
				responce = getString(R.string.ups_went_wrong);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The spinner is dismissed before the activity check, so it does not stay open after
			// the task ends.
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			// Left while sending: no screen is there to report to.
			if (getActivity() == null) {
				return;
			}
			if (responce.equals("true")) {
				Toast.makeText(getActivity(), R.string.thanks_for_feedback,
						Toast.LENGTH_LONG).show();

				// Clearing the fields and resetting the rating readies the form for another entry,
				// but only after a successful send.
				etUsrname.getText().clear();
				etMail.getText().clear();
				etFeedback.getText().clear();
				ratingBar.setRating(Float.valueOf("2.5"));
			} else {
				Toast.makeText(getActivity(), responce, Toast.LENGTH_LONG)
						.show();
			}
		}
	}

}
