/*
 * Downloads the tefsir entries when the server's tefsir counter differs from the caller's; an
 * unchanged counter is signalled with InterruptedException. fastSync appends one Tefsir per JSON
 * row to the list that initiateSync returns.
 */
package com.valdarel.app.services;

import android.util.Log;

import com.valdarel.app.model.AppProperties;
import com.valdarel.app.model.Tefsir;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceTefsir extends ServiceController {
	private final String TAG = this.getClass().getName();
	private static String  API_TEFSIR = AppProperties.API_TEFSIR;
	private static String  API_TEFSIR_STATUS = AppProperties.API_TEFSIR_STATUS;

	private List<Tefsir> tefsirs; 

	public ServiceTefsir() { 
		Log.v(TAG, "ServiceTefsir()");
		tefsirs = new ArrayList<Tefsir>();
	}
	public List<Tefsir> getTefsirs() {
		return tefsirs;
	}
	public void setTefsirs(List<Tefsir> tefsirs) {
		this.tefsirs = tefsirs;
	}

	/** Initiate synchronization with server. 
	 * @throws InterruptedException When client & local are up to date. */
	public List<Tefsir> initiateSync(Integer clientTefsirs) throws IOException, InterruptedException {
		Log.v(TAG, "initiateSync()");
		Integer serverTefsirs = 0;
		try {
			JSONObject jObStatus   = new JSONObject(get(API_TEFSIR_STATUS));
			serverTefsirs          = jObStatus.getInt("tefsir");
			if (clientTefsirs.equals(serverTefsirs))
				throw new InterruptedException();
			else
				fastSync(); 
		}
		catch (JSONException e) {
			// A malformed reply fails the sync, so nothing stored is replaced.
			e.printStackTrace();
			throw new ClientProtocolException(e);
		}
		// Only reached after a full fastSync, because the up-to-date case leaves by exception.
		return tefsirs;
	}

	/** Get whole tefsirs from server. */
	public void fastSync() 
			throws ClientProtocolException, JSONException, IOException {
		Log.v(TAG, "initSources()");
		JSONArray arrayTefsir = new JSONArray(get(API_TEFSIR));
		for (int i=0; i<arrayTefsir.length();i++) {
			// Unlike sources, every field here is required. A missing key makes getInt or
			// getString throw JSONException, which aborts the remaining rows while keeping the
			// rows already appended.
			JSONObject jsonTefsir = arrayTefsir.getJSONObject(i);
			Tefsir tefsir = new Tefsir();	  			
			// The row's number field is stored as the surah number.
			tefsir.setSurahNumber(jsonTefsir.getInt("number"));
			tefsir.setIdSource(jsonTefsir.getInt("id_tefsir_source"));
			tefsir.setText(jsonTefsir.getString("tefsir"));
			tefsir.setDescription(jsonTefsir.getString("description"));
			tefsirs.add(tefsir);
		}
	}
}
