/*
 * Sends user feedback to the server as form parameters and checks reachability by reading the API
 * index. A Feedback object has to be attached, through the constructor or setFeedback, before
 * sendFeedback reads it.
 */
package com.valdarel.app.services;

import android.util.Log;

import com.valdarel.app.model.AppProperties;
import com.valdarel.app.model.Feedback;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;

public class ServiceUser  extends ServiceController  {
	private final String TAG = this.getClass().getName();
	private static int    ID_CATEGORY       = 8;
	private static String API_USER_INDEX    = AppProperties.API_USER_INDEX;
	private static String API_USER_FEEDBACK = AppProperties.API_USER_FEEDBACK;
	private        Feedback feedback;

	public ServiceUser() { 
		Log.v(TAG, "ServiceUser()"); 
	}

	public ServiceUser(Feedback feedback) { 
		Log.v(TAG, "ServiceUser() - with params"); 
		// Forces the category to ID_CATEGORY, overriding any value the caller set, before the
		// feedback is stored.
		feedback.setIdCategory(ID_CATEGORY);
		this.setFeedback(feedback);
	}

	public Feedback getFeedback() {
		return feedback;
	}

	public void setFeedback(Feedback feedback) {
		this.feedback = feedback;
	}

	/** Send user feedback */
	public String sendFeedback() 
			throws UnsupportedEncodingException, IOException, NullPointerException {
		Log.v(TAG, "sendFeedback()");
		// Each Feedback property becomes one name-value pair, and non-string getters are converted
		// with toString. A null value there, or feedback that was never set, throws the declared
		// NullPointerException.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("id_category", feedback.getIdCategory().toString()));
		params.add(new BasicNameValuePair("username", feedback.getUserName()));
		params.add(new BasicNameValuePair("mail", feedback.getMail()));
		params.add(new BasicNameValuePair("text", feedback.getText()));
		params.add(new BasicNameValuePair("client_date_time", feedback.getClient_date_time()));
		params.add(new BasicNameValuePair("urgent", feedback.getUrgent().toString()));
		params.add(new BasicNameValuePair("like", feedback.getLike().toString()));
		params.add(new BasicNameValuePair("approved", feedback.getApproved().toString()));

		// Returns the result of post for the feedback address, with the pairs built above as the
		// body parameters.
		return post(params, API_USER_FEEDBACK);
	}
	
	/** Ping API. If internet connection available, API response will return. */
	public String pingService() throws ClientProtocolException, IOException {
		Log.v(TAG, "pingService()");
		// The reply to the index address is returned as is, and a failure to connect surfaces as
		// IOException.
		return get(API_USER_INDEX);
	}
}
