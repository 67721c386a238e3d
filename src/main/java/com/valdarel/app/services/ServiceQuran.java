/*
 * Downloads the Quran data set from the server and merges it into one Quran header, a surah list
 * and an ayah list. initiateSync reads a status object with three counters and compares them with
 * the caller's; an exact match is signalled by throwing InterruptedException, and anything else
 * runs fastSync. fastSync fetches the header, then the surahs, then the ayahs. JSON errors are
 * rethrown as ClientProtocolException, an IOException, so callers handle a single failure type.
 */
package com.valdarel.app.services;

import android.util.Log;

import com.valdarel.app.model.AppProperties;
import com.valdarel.app.model.Quran;
import com.valdarel.app.model.QuranAyah;
import com.valdarel.app.model.QuranSurah;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceQuran extends ServiceController {
	private final String TAG = this.getClass().getName();
	private final String API_QURAN = AppProperties.API_QURAN;
	private final String API_QURAN_SURAH = AppProperties.API_QURAN_SURAH;
	private final String API_QURAN_AYAH = AppProperties.API_QURAN_AYAH;
	private final String API_QURAN_STATUS = AppProperties.API_QURAN_STATUS;

	private Quran quran = new Quran();
	private List<QuranSurah> surahs = new ArrayList<QuranSurah>();
	/**
	 * populateAyah appends to this list without clearing it, whereas populateSurah replaces the
	 * surah list.
	 */
	private List<QuranAyah> ayahs = new ArrayList<QuranAyah>();

	public Quran getQuran() {
		return quran;
	}

	public void setQuran(Quran quran) {
		this.quran = quran;
	}

	public List<QuranSurah> getSurahs() {
		return surahs;
	}

	public void setSurahs(List<QuranSurah> surahs) {
		this.surahs = surahs;
	}

	public List<QuranAyah> getAyahs() {
		return ayahs;
	}

	public void setAyahs(List<QuranAyah> ayahs) {
		this.ayahs = ayahs;
	}

	/** Initiate synchronization with server.
	 * @throws InterruptedException When client & local are up to date.*/
	public void initiateSync(Integer clientQuran, Integer clientSurah,
			Integer clientAyah) throws IOException, InterruptedException {
		Log.v(TAG, "initiateSync()");
		Integer serverQuran = 0;
		Integer serverSurah = 0;
		Integer serverAyah = 0;
		try {
			JSONObject jObStatus = new JSONObject(get(API_QURAN_STATUS));
			serverQuran = jObStatus.getInt("quran");
			serverSurah = jObStatus.getInt("surah");
			serverAyah = jObStatus.getInt("ayah");
			// The sync is skipped only when all three counters match. For example, client (1, 5,
			// 20) against server (1, 5, 21) differs in the ayah counter alone and still triggers a
			// full fastSync. InterruptedException is used here as the up-to-date signal, not as a
			// thread interruption.
			if (clientQuran.equals(serverQuran) && clientSurah.equals(serverSurah)
					&& clientAyah.equals(serverAyah))
				throw new InterruptedException();
			else
				fastSync();
		} catch (JSONException e) {
			// A malformed reply is printed and fails the sync, so nothing stored is replaced.
			e.printStackTrace();
			throw new ClientProtocolException(e);
		}
	}

	/** Get whole quran from server. */
	private void fastSync() throws IOException {
		Log.v(TAG, "fastSync()");
		try {
			// Order matters: a JSONException in one step skips the steps after it and fails the
			// sync.
			populateQuran();
			populateSurah();
			populateAyah();
		} catch (JSONException e) {
			e.printStackTrace();
			throw new ClientProtocolException(e);
		}
	}

	/** Populate Quran */
	public void populateQuran() throws IOException, ClientProtocolException,
			JSONException {
		Log.v(TAG, "populateQuran()");
		// Each element describes one edition. Only rows whose language is Bosnian or Arabic,
		// compared ignoring case, change the header; all other rows are passed over.
		JSONArray jSONArrayQurans = new JSONArray(get(API_QURAN));
		for (int i = 0; i < jSONArrayQurans.length(); i++) {
			JSONObject jSONObjectQuran = jSONArrayQurans.getJSONObject(i);
		    if(jSONObjectQuran.getString("language").equalsIgnoreCase("Bosnian")) {
		    	// Both branches write idSource, so the last matching row decides its value. For
		    	// example, a Bosnian row followed by an Arabic row leaves the Arabic row's
		    	// id_source.
		    	quran.setIdSource(jSONObjectQuran.getInt("id_source"));
		    	quran.setLanguageBosnian(jSONObjectQuran.getString("language"));
		    	quran.setTranslatorBosnian(jSONObjectQuran.getString("translator"));
		    }
		    if(jSONObjectQuran.getString("language").equalsIgnoreCase("Arabic")) {
		    	quran.setIdSource(jSONObjectQuran.getInt("id_source"));
		    	quran.setArabian(jSONObjectQuran.getString("translator"));
		    	quran.setLanguageArabian(jSONObjectQuran.getString("language"));
		    }			
		}
	}

	/** Populate Surah */
	public void populateSurah() throws ClientProtocolException, IOException,
			JSONException {
		Log.v(TAG, "populateSurah()");
		JSONArray arraySurah = new JSONArray(get(API_QURAN_SURAH));
		// Keying by surah number lets the Bosnian and Arabic rows of one surah merge into a single
		// QuranSurah.
		Map<Integer, QuranSurah> map = new HashMap<Integer, QuranSurah>();
		for (int i = 0; i < arraySurah.length(); i++) {
			JSONObject jsonObjectSurah = arraySurah.getJSONObject(i);
			QuranSurah surah = new QuranSurah();
			if(jsonObjectSurah.getInt("id_quran") == 2) { // Bosnian
				surah.setBosnianTranslation(jsonObjectSurah.getString("name"));
				surah.setDescription(jsonObjectSurah.getString("description"));
				surah.setNumber(jsonObjectSurah.getInt("number"));
				map.put(jsonObjectSurah.getInt("number"), surah);
			}

			// Arabic rows only fill in the surah that the Bosnian row created, so for each number
			// the Bosnian row has to come earlier in the array.
			if(jsonObjectSurah.getInt("id_quran") == 3) { // Arabian
				map.get(jsonObjectSurah.getInt("number")).setNumber(jsonObjectSurah.getInt("number"));
				map.get(jsonObjectSurah.getInt("number")).setArabian(jsonObjectSurah.getString("name"));
			}
		}
		// The list is replaced as a whole, and its order follows HashMap iteration over the
		// numbers rather than the server's order.
		surahs = new ArrayList<QuranSurah>(map.values());
	}

	/** Populate Ayah */
	public void populateAyah() throws ClientProtocolException, IOException,
			JSONException {
		Log.v(TAG, "populateAyah()");
		JSONArray jsonArrayAyah = new JSONArray(get(API_QURAN_AYAH));
		Map<Integer, Map<Integer, QuranAyah>> map = new HashMap<Integer, Map<Integer, QuranAyah>>();
		// Creating one inner map for each surah number from 1 to 114 in advance lets the put and
		// get below skip existence checks.
		for (int i = 1; i <= 114; i++) {
			map.put(i, new HashMap<Integer, QuranAyah>());
		}
		for (int j = 0; j < jsonArrayAyah.length(); j++) {
			JSONObject jsonObjectAyah = jsonArrayAyah.getJSONObject(j);
			QuranAyah quranAyah = new QuranAyah();
			// An id_surah up to 114 marks a Bosnian row, which creates the ayah. Higher ids are
			// Arabic rows offset by 114, so id_surah 116 with number 3 sets the Arabic text of
			// surah 2, ayah 3, and that ayah must already exist.
			if (jsonObjectAyah.getInt("id_surah") <= 114) {
				quranAyah.setSurahNumber(jsonObjectAyah.getInt("id_surah"));
				quranAyah.setNumber(jsonObjectAyah.getInt("number"));
				quranAyah.setBosnianTranslation(jsonObjectAyah.getString("text"));
				map.get(jsonObjectAyah.getInt("id_surah")).put(
						jsonObjectAyah.getInt("number"), quranAyah);
			}
			if (jsonObjectAyah.getInt("id_surah") > 114)
				map.get(jsonObjectAyah.getInt("id_surah") - 114)
						.get(jsonObjectAyah.getInt("number"))
						.setArabian(jsonObjectAyah.getString("text"));
		}
		// Flattens the ayahs surah by surah; the order within each surah follows its inner
		// HashMap.
		for (Map.Entry<Integer, Map<Integer, QuranAyah>> entry : map.entrySet())
			ayahs.addAll(entry.getValue().values());
	}
}
