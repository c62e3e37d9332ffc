/*
 * Wraps the context's default SharedPreferences. Each setter writes one key and commits it at
 * once. The getters read keys with built-in fallback defaults, and the font getters turn a stored
 * file name into a Typeface loaded from assets/fonts. loadDisplaySettings applies the fullscreen,
 * orientation and no-title settings to an activity. It must run before that activity calls
 * setContentView, because the title request fails once content is set.
 */
package com.garvalix.ipersian;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.view.Window;
import android.view.WindowManager;

public class PreferencesWrapper {
	/**
	 * This field is public, so callers may read it directly as well as through getPrefObj.
	 */
	public SharedPreferences preferences ;
	private Context context;
	/**
	 * A fresh editor replaces this one in every setter, so no edit spans more than one call.
	 */
	private SharedPreferences.Editor editor;

	public PreferencesWrapper(Context myContext) {
		this.context = myContext;
		this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
	}
	
	public SharedPreferences getPrefObj() {
		return preferences;
	}
	
	public void setStringPref(String prefName,String prefValue) {
		// The write blocks until it is saved, and the success flag from commit is ignored.
		editor = preferences.edit();
		editor.putString(prefName,prefValue);
		editor.commit();
	}
	
	public void setBooleanPref(String prefName,Boolean prefValue) {
		editor = preferences.edit();
		editor.putBoolean(prefName,prefValue);
		editor.commit();
	}
	
	public void setIntPref(String prefName,Integer prefValue) {
		editor = preferences.edit();
		editor.putInt(prefName,prefValue);
		editor.commit();
	}	
	
	/**
	 * Works like setBooleanPref: the key comes from the caller and is not fixed to the
	 * prefVowelizationDisplay key that getVowelsDisplay reads.
	 */
	public void setVowelsDisplay(String prefName,Boolean prefValue) {
		editor = preferences.edit();
		editor.putBoolean(prefName,prefValue);
		editor.commit();
	}	
	
	public String getTransColumn() {
		// When the key is absent, the getter returns the built-in default, here surahContentNew.
		String transColumn = preferences.getString("transColumn", "surahContentNew");
		return transColumn;
	}
	
	public String getDisplayMode() {
		String displayMode = preferences.getString("displayMode", "New");
		return displayMode;
	}
	
	public String getOldDisplayMode() {
		String oldDisplayMode = preferences.getString("oldDisplayMode", "trans");
		return oldDisplayMode;
	}
	
	public Typeface getLatinFontType() {
		String fontType = preferences.getString("surahFontTypeLatin", "Nazli.ttf");
		// The stored value is a file name under assets/fonts; with nothing stored, fonts/Nazli.ttf
		// is loaded. A new Typeface is built on every call.
		Typeface tf = Typeface.createFromAsset(context.getAssets(),"fonts/"+fontType);
		return tf;
	}
	public String getFootnoteColor() {
		String footnoteColor = preferences.getString("footnoteTextColor", "Blue");
		return footnoteColor;
	}	
	
	public String getFarsiColor() {
		String farsiColor = preferences.getString("farsiTextColor", "Gray");
		return farsiColor;
	}	
	
	public String getAyahColor() {
		String ayahColor = preferences.getString("ArabicTextColor", "Black");
		return ayahColor;
	}
	
	public Typeface getArabicFontType() {
		String fontType = preferences.getString("surahFontTypeArabic", "Scheherazade-R.ttf");
		Typeface tf = Typeface.createFromAsset(context.getAssets(),"fonts/"+fontType);
		return tf;
	}	
	
	public int getFontSize() {
		// Returns 28 when no size has been stored.
		int size = preferences.getInt("surahFontSize",28);
		return size;
	}
	
	/**
	 * @return Preferred title language
	 */
	public String getTitleLang() {
		String titleLang = preferences.getString("titleLang", "Arabic");
		return titleLang;
	}
	
	/**
	 * @return TRUE/FALSE Arabic Support
	 */
	public Boolean getArabicSupport() {
		Boolean arabicReshaber = preferences.getBoolean("arabicReshaber",false);
		return arabicReshaber;
	}
	
	/**
	 * @param lang title language - (Latin/Arabic)
	 * @return Preferred FONT Type
	 */	
	public Typeface getFontType(String lang) {
		Typeface tf;
		// Only the exact, case-sensitive string Arabic picks the Arabic font key. Any other value,
		// including Latin, falls to the Latin font, and a null lang throws NullPointerException.
		if (lang.equals("Arabic")) {
			String fontType = preferences.getString("surahFontTypeArabic", "Scheherazade-R.ttf");
			tf = Typeface.createFromAsset(context.getAssets(),"fonts/"+fontType);
		}else
		{
			String fontType = preferences.getString("surahFontTypeLatin", "Nazli.ttf");
			tf = Typeface.createFromAsset(context.getAssets(),"fonts/"+fontType);
		}
		return tf;
	}
	
	/**
	 * @return Wireless Download
	 */
	public Boolean getVWirelessDownload() {
		// Defaults to true when the key has never been set.
		Boolean wireless = preferences.getBoolean("wirelessDownloadOnly", true);
		return wireless;
	}
	
	/**
	 * @return Vowels Display
	 */
	public Boolean getVowelsDisplay() {
		Boolean display = preferences.getBoolean("prefVowelizationDisplay",true);
		return display;
	}
	

	/**
	 * @return Vowels Color
	 */
	public Boolean getVowelsColor() {
		Boolean color = preferences.getBoolean("prefVowelizationColor",false);
		return color;
	}


	/**
	 * Ui related settings
	 */
	
	private void lockOreintation(Activity activity) {
	   	// Defaults to true, so portrait is forced unless the key was stored as false. Otherwise
	   	// nothing is requested and the orientation is left as it is.
	   	boolean lockOreintation = preferences.getBoolean("lockOreintation",true);
	   	if(lockOreintation) {
	   		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	   	}
	}	  
	
	private void notitificationSetting(Activity activity) {
	   	boolean notifState = preferences.getBoolean("hideNotification",true);	
	   	if(notifState) {
	   		// Fullscreen hides the status bar; like the title request, it is applied before the
	   		// caller sets its content view.
	   		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
	   	}
	}		
	

	private void hideWindowTitle(Activity activity) {
		// This is applied unconditionally, and requestWindowFeature throws if the activity's
		// content has already been set.
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
	

	/**
	 * Callers must run this before setContentView, as MainMenu does, because the title request
	 * inside fails after that.
	 */
	public void loadDisplaySettings(Activity activity) {
		notitificationSetting(activity);
		lockOreintation(activity);
		hideWindowTitle(activity);
	}	
	
	
}
