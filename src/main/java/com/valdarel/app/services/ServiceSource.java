/*
 * Fetches the list of sources from the server, but only when the server's source counter differs
 * from the caller's. initiateSync reads the status and throws InterruptedException when the counts
 * match. Otherwise it runs fastSync, which parses each JSON row into a Source and appends it to
 * the shared list that both methods return.
 */
package com.valdarel.app.services;

import android.util.Log;

import com.valdarel.app.model.AppProperties;
import com.valdarel.app.model.Source;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceSource extends ServiceController {
	private final String TAG = this.getClass().getName();
	private static String  API_SOURCE_GET	 = AppProperties.API_SOURCE_GET;
	private static String  API_SOURCE_STATUS = AppProperties.API_SOURCE_STATUS;

	private List<Source> sources; 

	public ServiceSource() { 
		Log.v(TAG, "ServiceSource()");
		sources = new ArrayList<Source>();
	}
	public List<Source> getSources() {
		return sources;
	}
	public void setSources(List<Source> sources) {
		this.sources = sources;
	}
	@Override
	public String toString() {
		return "ServiceSource [sources=" + sources + "]";
	}

	/** Initiate synchronization with server. 
	 * @throws InterruptedException When client & local are up to date. */
	public List<Source> initiateSync(Integer clientSources) throws IOException, InterruptedException {
		Log.v(TAG, "initiateSync()");
		Integer serverSources = 0;
		try {
			JSONObject jObStatus   = new JSONObject(get(API_SOURCE_STATUS));
			serverSources          = jObStatus.getInt("sources");
			if (clientSources.equals(serverSources))
				throw new InterruptedException();
			else
				fastSync(); 
		}
		catch (JSONException e) {
			// A malformed reply fails the sync, so nothing stored is replaced.
			e.printStackTrace();
			throw new ClientProtocolException(e);
		}
		// Reached only after fastSync has run, because the equal case leaves by exception.
		return sources;
	}
	
	/** Get whole Sources from server. */
	public List<Source> fastSync() 
			throws ClientProtocolException, JSONException, IOException {
		Log.v(TAG, "initSources()");
		JSONArray arraySource = new JSONArray(get(API_SOURCE_GET));
		// A null field gets a placeholder instead of failing the row: id 0, or fixed text and a
		// fixed URL. This way each element yields a Source.
		for (int i=0; i<arraySource.length();i++) {
			JSONObject jsonSource = arraySource.getJSONObject(i);
			Source source = new Source();
			if(jsonSource.isNull("id")) source.setId(0); else source.setId(jsonSource.getInt("id")); 
			if(jsonSource.isNull("name")) source.setName("No name"); else source.setName(jsonSource.getString("name")); 
			// A url that is present but malformed makes new URL throw MalformedURLException, an
			// IOException. That ends the loop, and the rows before it stay added.
			if(jsonSource.isNull("url")) source.setUrl(new URL("http://no.url.com")); else source.setUrl(new URL(jsonSource.getString("url"))); 
			if(jsonSource.isNull("reference")) source.setReference("No reference"); else source.setReference(jsonSource.getString("reference")); 
			if(jsonSource.isNull("description")) source.setDescription("No description"); else source.setDescription(jsonSource.getString("description")); 
			// Rows are appended without clearing the list, so rows from earlier calls remain.
			sources.add(source);
		}
		return sources;
	}
}
