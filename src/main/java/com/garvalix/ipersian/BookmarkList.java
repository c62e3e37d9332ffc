/*
 * Binds rows from a cursor built on QUERY into search_quran_single_row views. Each row shows its
 * 1-based position and the Arabic ayah text, both through ArabicUtil, plus a [surah name : ayah]
 * label, on alternating tinted backgrounds. Preferences are read once, in the constructor.
 * openAyah turns a tapped row back into surahID and ayahID extras and starts DisplaySurah.
 */
package com.garvalix.ipersian;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.garvalix.ipersian.reshaper.ArabicUtil;

public class BookmarkList extends CursorAdapter{
	
	/**
	 * Ayah rows with the columns read here and by openAyah; the caller appends the condition.
	 */
	public static final String QUERY = "SELECT qSurahContent._id, qSurahContent.surahID, ayahID, surahContentArabic, surahNameArabic"
			+ " FROM qSurahContent JOIN qSurah ON qSurah.surahID = qSurahContent.surahID WHERE ";
	
	/**
	 * Two ARGB tints, each with alpha 0x99, that bindView alternates by cursor position.
	 */
	private int [] colors = new int[] { 0x99DEE9FF, 0x99D1E0FF};
	private String id;
	private ArabicUtil arabicUtil;
	private Typeface fontTypeArabic;
	private int fontSize;
	private float fontSizeValue;
	
	private TextView surahSearchID;
	private TextView arabicText;
	private TextView surahSearchInfo;
	
	public BookmarkList(Context context, Cursor c) {
		super(context, c);
		// Font type and size are read from preferences only here, so a later change reaches only
		// adapters created after it.
		PreferencesWrapper pref = new PreferencesWrapper(context); 
		arabicUtil = new ArabicUtil(pref);
		fontTypeArabic = pref.getArabicFontType();
		fontSize = pref.getFontSize();
		fontSizeValue = Float.valueOf(fontSize);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		
		// Cursor positions start at 0, so the first row is numbered 1.
		int position = cursor.getPosition() + 1;
		
		surahSearchID = (TextView) view.findViewById(R.id.surahSearchID);
		
		arabicText = (TextView) view.findViewById(R.id.arabicText);
		surahSearchInfo  = (TextView) view.findViewById(R.id.surahSearchInfo);
		
		// Kept in a field that holds the ayahID of the most recently bound row, and used for the
		// label below.
		id = cursor.getString(cursor.getColumnIndex("ayahID"));
		
		arabicUtil.proccessArabicText(surahSearchID, String.valueOf(position));	
		arabicUtil.proccessArabicText(arabicText, cursor.getString(cursor.getColumnIndex("surahContentArabic")));
				
		surahSearchInfo.setText(" [" +cursor.getString(cursor.getColumnIndex("surahNameArabic")) + " : " +  id + "]");	   
		
		// Position modulo 2 alternates the tints: rows 0, 2 and 4 get the first color, and rows 1
		// and 3 get the second.
		int colorPos = cursor.getPosition() % colors.length;
		view.setBackgroundColor(colors[colorPos]);
	}
		
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		
		LayoutInflater inflater = LayoutInflater.from(context);
		// attachToRoot is false because the list adds the returned view itself; parent only
		// supplies the layout params.
		View v = inflater.inflate(R.layout.search_quran_single_row, parent, false);
		return v;
	}

	/**
	 * Opens the ayah of the row at position in DisplaySurah, which is told the screen it came
	 * from by the extra "activity".
	 */
	public void openAyah(Activity activity, int position, String from) {
		// getItem moves the adapter's cursor to position and returns that same cursor, so the
		// column reads below come from that row.
		Cursor row = (Cursor) getItem(position);
		Intent intent = new Intent(activity, DisplaySurah.class);
		intent.putExtra("surahID", row.getInt(row.getColumnIndex("surahID")));
		intent.putExtra("ayahID", row.getInt(row.getColumnIndex("ayahID")));
		intent.putExtra("activity", from);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.slide_left_show, R.anim.slide_left_hide);
	}
}
