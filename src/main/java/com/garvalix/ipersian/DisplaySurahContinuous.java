/*
 * Shows a whole surah as one continuous block of Arabic text in a single TextView. onCreate loads
 * preferences, opens the database, and runs getCursor, which selects the surah's verses. It then
 * appends each verse's Arabic text followed by its number and hands the result to ArabicUtil. The
 * cursor and database stay open until onDestroy closes them.
 */
package com.garvalix.ipersian;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garvalix.ipersian.reshaper.ArabicUtil;
import com.garvalix.ipersian.util.DatabaseHelper;
import com.garvalix.ipersian.util.qAnimateBar;

public class DisplaySurahContinuous extends Activity {
	protected SQLiteDatabase db;
	protected Context context;
	protected Cursor cursor;
	
	protected int surahID;
	protected String surahName;
	protected Typeface fontTypeArabic;
	protected PreferencesWrapper pref;
	protected String trans_lang;
	protected qAnimateBar transBarAnimation;
	protected BaseAdapter surahListView;
	protected ViewGroup transBar;

	private ArabicUtil arabicUtil;
	private int fontSize;
	private float fontSizeValue;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.pref = new PreferencesWrapper(this);
		this.pref.loadDisplaySettings(this);
		
		this.fontSize = this.pref.getFontSize();
		this.fontSizeValue = Float.valueOf(fontSize);
		this.arabicUtil = new ArabicUtil(pref);
		this.fontTypeArabic = this.pref.getArabicFontType();
		setContentView(R.layout.display_surah_continuous);
		TextView surahArabic = (TextView) findViewById(R.id.surahDisplayTextArabic);
		// If the intent has no surahID extra, the default 0 is used as the query parameter.
		surahID = getIntent().getIntExtra("surahID", 0);
		surahName = getIntent().getStringExtra("surahTitle");	
		
		db = new DatabaseHelper(this).getWritableDatabase();
		cursor = getCursor();

		// moving to first record
		cursor.moveToFirst();
		// An empty cursor leaves isAfterLast true, so the loop is skipped and the text stays
		// empty.
		String surahText="";
		while (cursor.isAfterLast() == false) {
			// Both queries put ayahID at index 1 and surahContentArabic at index 2, so each
			// verse's text comes before its number.
			surahText += cursor.getString(2);
			surahText += cursor.getString(1);
			cursor.moveToNext();
		}
		surahArabic.setText(surahText);
		surahArabic.setTextSize(fontSizeValue);
		arabicUtil.proccessArabicText(surahArabic, surahText);	
		context = this;
	}
	
	/**
	 * With the plain English column, only qSurahContent is read. Any other column is fetched by
	 * joining qSurahTranslation on a matching _id.
	 */
	private Cursor getCursor(){
		if (pref.getTransColumn().equals("surahContentEnglish")) {
			return db.rawQuery("SELECT _id, ayahID, surahContentArabic, surahContentPhonetic, surahContentEnglish FROM qSurahContent WHERE surahID = ?", new String[]{""+surahID});
		} 
		
		// The column name is concatenated into the SQL, because a bound ? parameter can only
		// replace values, not identifiers.
		return db.rawQuery("SELECT qSurahContent._id, qSurahContent.ayahID, qSurahContent.surahContentArabic, qSurahContent.surahContentPhonetic, qSurahContent.surahContentEnglish, qSurahTranslation. "+ pref.getTransColumn() +" FROM qSurahContent JOIN qSurahTranslation on (qSurahContent._id = qSurahTranslation._id)  WHERE surahID = ?", new String[]{""+surahID});

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the cursor and database opened in onCreate.
		cursor.close();
		db.close();
	}

	@Override
	public void onBackPressed() {
  		// overridePendingTransition must be called right after finish for the slide-out animation
  		// to replace the default one.
  		this.finish();
  		overridePendingTransition(R.anim.slide_right_show, R.anim.slide_right_hide);
    }
}
