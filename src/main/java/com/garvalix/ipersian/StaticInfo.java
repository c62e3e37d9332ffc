/*
 * Holds mutable static strings used across the app: remote URLs, a status name and the local file
 * names for the translation update, plus server_translation_Date, which TranslationUpdateService
 * reads when saving the version and showing its message.
 */
package com.garvalix.ipersian;

public class StaticInfo{
	public static String server_translation_Date;
	public static String DOWNLOADED_FINISHED="DOWNLOADED_FINISHED";
	public static String VERSION_FILE_URL = "http://translations.example/android/version.txt";
	public static String TRANSLATE_FILE_URL = "http://translations.example/android/fa.nasafi.txt";
	public static String DOWNLOAD_URL ="";
	public static String VERSION_FILE_NAME ="translation-version";
	public static String TRANSLATION_FILE_NAME ="translation-persian";
	public static String LOG_FILE_NAME ="current_translation_version";
	public static String UPDATING_FILE_NAME ="Update Translation";
	public static String UPDATING_SQL_FILE_NAME ="Update Translation1";

}
