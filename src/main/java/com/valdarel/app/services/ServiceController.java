/*
 * Sends HTTP requests to the REST server and returns each reply body as a single string. The
 * constructor picks a base address from AppProperties.apiServerCurrent. post and get then append a
 * method path to that base. Subclasses such as ServiceHadith inherit the chosen base and call get
 * for every fetch. Each call creates a new DefaultHttpClient, so calls share no connection state.
 */
package com.valdarel.app.services;

import android.util.Log;

import com.valdarel.app.model.AppProperties;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class ServiceController {

	private final String TAG = ServiceController.class.getName();

	/**
	 * Base address that every request URL starts with.
	 */
	private String serviceAddres;

	public ServiceController() {

		// Evaluated once, here; the default branch leaves the address null, which can only happen
		// if ApiServers gains a value that has no case.
		switch (AppProperties.apiServerCurrent) {
		case Local:
			serviceAddres = AppProperties.apiAddresLocal;
			break;
		case Development:
			serviceAddres = AppProperties.apiAddresDevelopment;
			break;
		case Production:
			serviceAddres = AppProperties.apiAddresProduction;
			break;

		default:
			break;
		}

		Log.v(TAG, "ServiceController() - " + serviceAddres);
	}

	public String getServiceAddres() {
		return serviceAddres;
	}

	/**
	 * Replaces the base for all later post and get calls on this instance.
	 */
	public void setServiceAddres(String serviceAddres) {
		this.serviceAddres = serviceAddres;
	}

	/**
	 * Form-encodes params as UTF-8 into the request body, POSTs it to the base plus method, and
	 * joins the reply lines with their line breaks removed, so "a\nb" comes back as "ab". It
	 * returns an empty string when the reply has no entity.
	 */
	public String post(List<NameValuePair> params, String method)
			throws UnsupportedEncodingException, IOException {

		Log.v(TAG, "post() - params " + params + ", method " + serviceAddres
				+ method);

		HttpClient httpclient = new DefaultHttpClient();

		HttpPost httppost = new HttpPost(serviceAddres + method);
		httppost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

		HttpResponse response = httpclient.execute(httppost);
		HttpEntity entity = response.getEntity();
		String responceString = "";

		if (entity != null) {

			InputStream instream = entity.getContent();
			try {

				BufferedReader rd = new BufferedReader(
						new InputStreamReader(instream));

				String line = "";
				while ((line = rd.readLine()) != null) {
					responceString += line;
				}

			} finally {
				instream.close();
			}
		}

		return responceString;
	}

	/**
	 * Despite its name, params is the path that is appended to the base; the reply body is read
	 * and joined the same way as in post.
	 */
	public String get(String params) throws ClientProtocolException,
			IOException {

		Log.v(TAG, "get() - " + serviceAddres + params);

		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpGet request = new HttpGet(serviceAddres + params);
		HttpResponse response;

		response = httpClient.execute(request);

		BufferedReader rd = new BufferedReader(new InputStreamReader(response
				.getEntity().getContent()));

		String responceString = "";
		String line = "";

		try {
			while ((line = rd.readLine()) != null) {
				responceString += line;
			}
		} finally {
			rd.close();
			httpClient.getConnectionManager().shutdown();
		}

		return responceString;
	}

	/**
	 * Returns true as soon as the probe GET completes without an exception; the HTTP status and
	 * the body are not checked, so an error page still counts as available.
	 */
	public Boolean isServerAvailable() {

		Boolean reAnswer = Boolean.FALSE;

		try {
			get(AppProperties.API_USER_INDEX);
			reAnswer = Boolean.TRUE;

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		}

		return reAnswer;
	}

}
