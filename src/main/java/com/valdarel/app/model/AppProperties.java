/*
 * Central static settings: the local database file names, the preferences name, which API server
 * to use and its base addresses, the relative REST method paths, and the event category, action
 * and label strings. ServiceController reads apiServerCurrent and the matching base address once,
 * in its constructor, and then appends one of the method paths to that base for each request.
 * Every field is public static and not final, so any code can reassign it at run time.
 */
package com.valdarel.app.model;

public class AppProperties {

	// Application
	//
	public static Boolean debugMode = false;
	public static String dbFileName = "DataBase.db4o";
	/**
	 * Computed once, when the class is initialised, giving "DataBase.db4o.zip"; reassigning
	 * dbFileName later does not update this value.
	 */
	public static String zippedDbFileName = dbFileName + ".zip";
	public static String sharedPreferencesName = "app_preferences";

	// Service controller - creating service addres
	//
	public static enum ApiServers {
		Local, Development, Production
    }
	/**
	 * Read only when a ServiceController is built, so changing it afterwards affects only
	 * controllers created later.
	 */
	public static ApiServers apiServerCurrent = ApiServers.Production;

	/**
	 * Each base ends in a slash and the method paths below have none, because ServiceController
	 * joins them by plain concatenation: the production base plus API_HADITH_GET ends in
	 * "/rest/r_hadith/get".
	 */
	public static String apiAddresLocal = "http://10.0.2.2/ValdaRelServer/index.php/rest/";
	public static String apiAddresDevelopment = "http://dev.api-server.example/index.php/rest/";
	public static String apiAddresProduction = "http://api-server.example/index.php/rest/";

	// Api methodes
	//
	public static String API_SOURCE_GET = "r_source/get";
	public static String API_SOURCE_STATUS = "r_source/status";

	public static String API_TEXT_CATEGORY = "r_text/category";
	public static String API_TEXT_GET = "r_text/get";
	public static String API_TEXT_STATUS = "r_text/status";

	public static String API_TEFSIR = "r_quran/tefsir";
	/**
	 * Same path as API_QURAN_STATUS, so both constants reach one status endpoint.
	 */
	public static String API_TEFSIR_STATUS = "r_quran/status";
	public static String API_QURAN = "r_quran/quran";
	public static String API_QURAN_SURAH = "r_quran/surah";
	public static String API_QURAN_AYAH = "r_quran/ayah";
	public static String API_QURAN_STATUS = "r_quran/status";

	public static String API_HADITH_CATEGORY = "r_hadith/category";
	public static String API_HADITH_GET = "r_hadith/get";
	public static String API_HADITH_STATUS = "r_hadith/status";

	/**
	 * ServiceController.isServerAvailable sends a GET to this path as its reachability probe.
	 */
	public static String API_USER_INDEX = "r_user/index";
	public static String API_USER_FEEDBACK = "r_user/feedback";

	// Event categories and actions
	//
	public static String eventCategoryContentPreview = "ContentPreview";
	public static String eventCategoryQuranPreview = "Qur'anPreview";
	public static String eventCategorySearch = "Search";
	public static String eventCategorySettings = "Settings";
	public static String eventCategoryAction = "Action";

	public static String eventActionQuran = "Qur'an";
	public static String eventActionHadithCategory = "HadithCategory";
	public static String eventActionTefsir = "Tefsir";
	public static String eventActionTextCategory = "TextCategory";
	public static String eventActionText = "Text";
	public static String eventActionClick = "Click";
	public static String eventActionPreview = "Preview";

	public static String eventActionQuranLanguage = "QuranLanguage";
	public static String eventActionShare = "Share";
	public static String eventActionLike = "Like";
	public static String eventActionDelete = "Delete";
	public static String eventActionDeleteAll = "DeleteAll";
	public static String eventActionTermsOfUse = "TermsOfUse";
	public static String eventActionSyncFromSettings = "SyncFromSettings";
	public static String eventActionSyncFromActionBar = "SyncFromActionBar";
	public static String eventActionAboutUs = "AboutUs";
	public static String eventActionDataBaseInfo = "DataBaseInfo";
	public static String eventActionFeedback = "Feedback";

	/**
	 * Lower-case, unlike the other action names.
	 */
	public static String eventActionStart = "start";
	public static String eventActionEnd = "end";

	public static String eventLabelArabic = "Arabic";
	public static String eventLabelBosnian = "Bosnian";
	public static String eventLabelArabicBosnian = "Arabic-Bosnian";

}
