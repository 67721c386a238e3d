/*
 * Downloads text categories and texts when either server counter differs from the caller's.
 * initiateSync compares the categories and texts counters from the status reply and throws
 * InterruptedException when both match. Otherwise it runs fastSync, which loads categories and
 * then texts into two lists. JSON errors surface as ClientProtocolException, an IOException.
 */
package com.valdarel.app.services;

import android.util.Log;

import com.valdarel.app.model.AppProperties;
import com.valdarel.app.model.Text;
import com.valdarel.app.model.TextCategory;

import java.io.IOException;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceText extends ServiceController {
	private final String TAG = this.getClass().getName();
	private final String API_TEXT_CATEGORY = AppProperties.API_TEXT_CATEGORY;
	private final String API_TEXT_GET      = AppProperties.API_TEXT_GET;
	private final String API_TEXT_STATUS   = AppProperties.API_TEXT_STATUS;

	private List<TextCategory> categories;
	private List<Text>         texts; 

	public ServiceText() { 
		Log.v(TAG, "ServiceText()");
		// Both lists are only appended to within this class and never indexed, which suits a
		// LinkedList.
		this.categories = new LinkedList<TextCategory>();
		this.texts = new LinkedList<Text>();
	}

	public List<TextCategory> getCategories() {
		return categories;
	}
	public void setCategories(List<TextCategory> categories) {
		this.categories = categories;
	}
	public List<Text> getTexts() {
		return texts;
	}
	public void setTexts(List<Text> texts) {
		this.texts = texts;
	}

	/** Initiate synchronization with server. 
	 * @throws InterruptedException When client & local are up to date.*/
	public void initiateSync(Integer clientCategories, Integer clientTexts) 
			throws IOException, InterruptedException {
		Log.v(TAG, "initiateSync()");
		Integer serverCategories = 0;
		Integer serverTexts      = 0;
		try {			
			JSONObject jObStatus   = new JSONObject(get(API_TEXT_STATUS));
			serverCategories       = jObStatus.getInt("categories");
			serverTexts            = jObStatus.getInt("texts");
			// Both counters must match to skip the sync. For example, categories 4 and 4 but texts
			// 30 and 31 still downloads both lists again.
			if (clientCategories.equals(serverCategories) && clientTexts.equals(serverTexts))
				throw new InterruptedException();
			else
				fastSync(); 
		}
		catch (JSONException e) {
			// A malformed reply fails the sync, so nothing stored is replaced.
			e.printStackTrace();
			throw new ClientProtocolException(e);
		}		
	}

	/** Get whole categories, texts from server. */
	private void fastSync() throws IOException {
		Log.v(TAG, "fastSync()");
		try {
			// Categories load first, so if their reply is malformed, texts are never requested.
			populateCategories();
			populateTexts();			
		} catch (JSONException e) {
			e.printStackTrace();
			throw new ClientProtocolException(e);
		}
	}

	/** Populate texts */
	private void populateTexts() throws IOException {
		Log.v(TAG, "populateCategoriesWithTexts()");
		// A network failure propagates, and a malformed reply is printed and fails the sync, so
		// no partial list of texts is stored.
		try {
			JSONArray jsonArrayTexts = new JSONArray(get(API_TEXT_GET));
			for (int j=0; j<jsonArrayTexts.length(); j++) {
				JSONObject jsonObjectText = jsonArrayTexts.getJSONObject(j);
				Text text = new Text();
				text.setId(jsonObjectText.getInt("id"));
				text.setIdCategory(jsonObjectText.getInt("id_category"));
				text.setIdSource(jsonObjectText.getInt("id_source"));
				text.setHeading(jsonObjectText.getString("heading"));
				text.setText(jsonObjectText.getString("text"));
				// Description is the only field allowed to be null. Every other key is read with
				// getInt or getString, and a missing one throws.
				if(jsonObjectText.isNull("description")) 
					text.setDescription(""); 
				else 
					text.setDescription(jsonObjectText.getString("description")); 
				// The date is the device time at parse, not a value taken from the reply.
				text.setDate(new Date());

				texts.add(text);
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
			throw new ClientProtocolException(e);
		}
	}

	/** Populate categories */
	private void populateCategories() 
			throws ClientProtocolException, IOException, JSONException {		
		Log.v(TAG, "populateCategories()");
		JSONArray arrayCategories = new JSONArray(get(API_TEXT_CATEGORY));
		for (int i=0; i<arrayCategories.length(); i++) {
			JSONObject jsonObjectCategory = arrayCategories.getJSONObject(i);
			TextCategory textCategory = new TextCategory();
			textCategory.setId(jsonObjectCategory.getInt("id"));
			textCategory.setName(jsonObjectCategory.getString("name"));
			textCategory.setDescription(jsonObjectCategory.getString("description"));
			// Categories are appended to the existing list, so entries from an earlier call in the
			// same instance are kept.
			categories.add(textCategory);
		}
	}
	
}
