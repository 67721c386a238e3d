/*
 * Downloads hadith categories and hadiths from the server into two in-memory lists that callers
 * read through the getters. initiateSync first fetches the server's status counts and compares
 * them with the client's counts. If both match, it throws InterruptedException to signal that
 * there is nothing to do. Otherwise fastSync fills categories first and then hadiths, each from
 * its own GET. The populate methods only append, so a second run on the same instance duplicates
 * entries unless the lists are replaced first.
 */
package com.valdarel.app.services;

import android.util.Log;

import com.valdarel.app.model.AppProperties;
import com.valdarel.app.model.Hadith;
import com.valdarel.app.model.HadithCategory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceHadith extends ServiceController {

	/**
	 * Uses the runtime class, so a subclass logs under its own name; the parent's TAG is private
	 * and separate.
	 */
	private final String TAG = getClass().getName();

	/**
	 * Copied from AppProperties when the object is built; later reassignments there are not seen.
	 */
	private final String API_HADITH_CATEGORY = AppProperties.API_HADITH_CATEGORY;
	private final String API_HADITH_GET = AppProperties.API_HADITH_GET;
	private final String API_HADITH_STATUS = AppProperties.API_HADITH_STATUS;

	private List<HadithCategory> categories;
	private List<Hadith> hadiths;

	/**
	 * The superclass constructor has already chosen the base address before these lists are
	 * created.
	 */
	public ServiceHadith() {
		this.categories = new ArrayList<HadithCategory>();
		this.hadiths = new ArrayList<Hadith>();
	}

	public List<HadithCategory> getCategories() {
		return categories;
	}

	public void setCategories(List<HadithCategory> categories) {
		this.categories = categories;
	}

	public List<Hadith> getHadiths() {
		return hadiths;
	}

	public void setHadiths(List<Hadith> hadiths) {
		this.hadiths = hadiths;
	}

	/**
	 * A null client count fails on equals with a NullPointerException. Counts of (5, 120) against
	 * a server reporting (5, 121) differ, so a full fetch runs. JSON errors are rethrown as
	 * ClientProtocolException, which is an IOException, so callers handle only IOException and the
	 * nothing-to-sync InterruptedException.
	 */
	public void initiateSync(Integer clientCategories, Integer clientHadiths)
			throws IOException, InterruptedException {

		Log.v(TAG, "initiateSync() - " + clientCategories + ", "
				+ clientHadiths);

		Integer serverCategories = 0;
		Integer serverHadiths = 0;

		try {

			// The status reply must be an object with integer "categories" and "hadith" keys; if
			// either is missing, getInt throws JSONException.
			JSONObject jObStatus = new JSONObject(get(API_HADITH_STATUS));
			serverCategories = jObStatus.getInt("categories");
			serverHadiths = jObStatus.getInt("hadith");

			if (clientCategories.equals(serverCategories)
					&& clientHadiths.equals(serverHadiths)) {

				// Already in sync with the server, nothing to fetch
				throw new InterruptedException();
			}

			fastSync();

		} catch (JSONException e) {

			// A malformed reply fails the sync, so nothing stored is replaced.
			e.printStackTrace();
			throw new ClientProtocolException(e);
		}
	}

	/**
	 * Categories are fetched before hadiths; if the hadith fetch fails, the categories already
	 * appended stay in the list.
	 */
	private void fastSync() throws IOException, JSONException {

		Log.v(TAG, "fastSync()");

		populateCategories();
		populateHadith();
	}

	public void populateCategories() throws ClientProtocolException,
			IOException, JSONException {

		Log.v(TAG, "populateCategories()");

		// The reply must be a top-level JSON array in which every element has id, name and
		// description; a missing key throws JSONException partway through, after earlier elements
		// were added.
		JSONArray arrayCategories = new JSONArray(get(API_HADITH_CATEGORY));

		for (int i = 0; i < arrayCategories.length(); i++) {
			JSONObject jsonObjectCategory = arrayCategories.getJSONObject(i);

			HadithCategory hadithCategory = new HadithCategory();
			hadithCategory.setId(jsonObjectCategory.getInt("id"));
			hadithCategory.setName(jsonObjectCategory.getString("name"));
			hadithCategory.setDescription(jsonObjectCategory
					.getString("description"));
			categories.add(hadithCategory);
		}
	}

	public void populateHadith() throws ClientProtocolException, IOException,
			JSONException {

		Log.v(TAG, "populateHadith()");

		// id, id_category and text are required. Each optional key is tested with isNull, which is
		// true both when the key is absent and when it holds JSON null, and then gets a default.
		JSONArray jsonArrayHadiths = new JSONArray(get(API_HADITH_GET));

		for (int j = 0; j < jsonArrayHadiths.length(); j++) {

			JSONObject jsonObjectHadith = jsonArrayHadiths.getJSONObject(j);

			Hadith hadith = new Hadith();
			hadith.setId(jsonObjectHadith.getInt("id"));
			hadith.setIdCategory(jsonObjectHadith.getInt("id_category"));
			hadith.setText(jsonObjectHadith.getString("text"));

			if (jsonObjectHadith.isNull("grade")) {
				hadith.setGrade("No grade");
			} else {
				hadith.setGrade(jsonObjectHadith.getString("grade"));
			}

			if (jsonObjectHadith.isNull("text_arabian")) {
				hadith.setTextArabian("");
			} else {
				hadith.setTextArabian(jsonObjectHadith
						.getString("text_arabian"));
			}

			if (jsonObjectHadith.isNull("transliteration")) {
				hadith.setTransliteration("");
			} else {
				hadith.setTransliteration(jsonObjectHadith
						.getString("transliteration"));
			}

			// Unlike the text fields, a missing id_source gets no default, so getIdSource returns
			// null.
			if (!jsonObjectHadith.isNull("id_source")) {
				hadith.setIdSource(jsonObjectHadith.getInt("id_source"));
			}

			if (jsonObjectHadith.isNull("description")) {
				hadith.setDescription("");
			} else {
				hadith.setDescription(jsonObjectHadith.getString("description"));
			}

			this.hadiths.add(hadith);
		}

	}
}
