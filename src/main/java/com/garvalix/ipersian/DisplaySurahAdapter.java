/*
 * Binds one list row per cursor record for a surah, showing the Arabic verse text, an optional
 * translation and footnote, and a bookmark icon. Display mode, font size and colours are read from
 * PreferencesWrapper once in the constructor and reused for every row. CursorAdapter calls newView
 * to inflate a row layout and bindView to fill it from the current cursor record. The bookmark
 * column picks one of two row types, which only sets the icon's visibility.
 */
package com.garvalix.ipersian;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvalix.ipersian.reshaper.ArabicUtil;

class DisplaySurahAdapter extends CursorAdapter {
	private TextView id; 
	private TextView surahArabic;
	private TextView surahTrans;
	private TextView surahPhonetic;
	private ImageView bookmarkImage;
	
	/**
	 * Two row types, 0 and 1, so TYPE_MAX_COUNT is 2; getViewTypeCount reports this so the list
	 * keeps separate pools of recycled rows.
	 */
	private static final int TYPE_AYAH = 0;
	private static final int TYPE_BOOKMARK = 1;
	private static final int TYPE_MAX_COUNT = TYPE_BOOKMARK+1;
	
	private View rowView = null;
	private LayoutInflater inflater;
	private Typeface fontType;
	private Typeface fontTypeLatin;
	private PreferencesWrapper pref;
    private ArabicUtil arabicUtil;
    private String displayMode;
    private float fontSizeValue;
    private int fontSize;
    private String farsiColor;
    private String footnoteColor;
    private String arabicColor;
    
	/**
	 * The third super argument is false, so the adapter does not requery automatically.
	 * Preferences are read only here, so a settings change shows up only in an adapter built
	 * afterwards.
	 */
	public DisplaySurahAdapter(Context context, Cursor cursor, PreferencesWrapper mPref) {
		super(context, cursor, false);
		this.pref = mPref;
		this.inflater = LayoutInflater.from(context);
		this.arabicUtil = new ArabicUtil(pref);
		this.displayMode = this.pref.getDisplayMode();
		this.fontTypeLatin	= this.pref.getLatinFontType();	
		this.fontSize = this.pref.getFontSize();
		this.fontSizeValue = Float.valueOf(fontSize);
		this.footnoteColor = this.pref.getFootnoteColor();
		this.farsiColor = this.pref.getFarsiColor();
		this.arabicColor = this.pref.getAyahColor();
	}
	
	@Override
	public int getViewTypeCount() {
		return TYPE_MAX_COUNT;
	}
	
	// a bookmark flag of 1 selects the bookmarked row type
	@Override
	public int getItemViewType(int position) {
		return position == 1 ? TYPE_BOOKMARK : TYPE_AYAH;
	}
	
	/**
	 * CursorAdapter takes item ids from the cursor's _id column, so the queries feeding this
	 * adapter must select that column.
	 */
	@Override
	public boolean hasStableIds() {
		return true;
	}

	/**
	 * The view fields are looked up again on each call because the row passed in may be a recycled
	 * view from another position.
	 */
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		id = (TextView) view.findViewById(R.id.surahDisplayID);
		bookmarkImage = (ImageView) view.findViewById(R.id.ayahBookmark);
		surahArabic = (TextView) view.findViewById(R.id.surahDisplayTextArabic);
		surahPhonetic = (TextView) view.findViewById(R.id.surahDisplayTextPhonetic);
		surahTrans = (TextView) view.findViewById(R.id.surahDisplayTextTrans);
		
		id.setText(cursor.getString(cursor.getColumnIndexOrThrow("ayahID")));
		// The chosen colour names map to fixed colours, and any other name falls back to blue. If
		// the preference string is null, the equals call throws NullPointerException.
		surahArabic.setTextSize(fontSizeValue);
		if (arabicColor.equals("Black")) {
			surahArabic.setTextColor(Color.BLACK);
		} else if (arabicColor.equals("Green")) {
			surahArabic.setTextColor(Color.parseColor("#77933C"));
		} else if (arabicColor.equals("Red")) {
			surahArabic.setTextColor(Color.RED);
		} else if (arabicColor.equals("Gray")) {
			surahArabic.setTextColor(Color.GRAY);
		} else {
			surahArabic.setTextColor(Color.BLUE);
		}
		surahPhonetic.setTypeface(fontTypeLatin);
		surahTrans.setTypeface(fontTypeLatin);
		// The smaller lines are scaled down from the Arabic size. For example, a font size of 20
		// gives 13 for the footnote line and 14 for the translation line.
		surahPhonetic.setTextSize(fontSizeValue-7);
		if (footnoteColor.equals("Black")) {
			surahPhonetic.setTextColor(Color.BLACK);
		} else if (footnoteColor.equals("Green")) {
			surahPhonetic.setTextColor(Color.parseColor("#77933C"));
		} else if (footnoteColor.equals("Red")) {
			surahPhonetic.setTextColor(Color.RED);
		} else if (footnoteColor.equals("Gray")) {
			surahPhonetic.setTextColor(Color.GRAY);
		} else {
			surahPhonetic.setTextColor(Color.BLUE);
		}
		surahTrans.setTextSize(fontSizeValue-6);
		// Each known mode fills the translation line and the footnote line from its own pair of
		// columns. Every mode runs the Arabic text through ArabicUtil rather than setting it
		// directly.
		if (displayMode.equals("trans")) {
			arabicUtil.proccessArabicText(surahArabic, cursor.getString(cursor.getColumnIndexOrThrow("surahContentArabic")));
			surahTrans.setVisibility(View.VISIBLE);
			if (farsiColor.equals("Black")) {
				surahTrans.setTextColor(Color.BLACK);
			} else if (farsiColor.equals("Green")) {
				surahTrans.setTextColor(Color.parseColor("#77933C"));
			} else if (farsiColor.equals("Red")) {
				surahTrans.setTextColor(Color.RED);
			} else if (farsiColor.equals("Gray")) {
				surahTrans.setTextColor(Color.GRAY);
			} else {
				surahTrans.setTextColor(Color.BLUE);
			}
			surahTrans.setText(cursor.getString(cursor.getColumnIndexOrThrow("surahContentEnglish")));
			surahPhonetic.setVisibility(View.VISIBLE);
			surahPhonetic.setText(cursor.getString(cursor.getColumnIndexOrThrow("footnotes")));
		} else if (displayMode.equals("New")) {
			arabicUtil.proccessArabicText(surahArabic, cursor.getString(cursor.getColumnIndexOrThrow("surahContentArabic")));
			surahTrans.setVisibility(View.VISIBLE);
			if (farsiColor.equals("Black")) {
				surahTrans.setTextColor(Color.BLACK);
			} else if (farsiColor.equals("Green")) {
				surahTrans.setTextColor(Color.parseColor("#77933C"));
			} else if (farsiColor.equals("Red")) {
				surahTrans.setTextColor(Color.RED);
			} else if (farsiColor.equals("Gray")) {
				surahTrans.setTextColor(Color.GRAY);
			} else {
				surahTrans.setTextColor(Color.BLUE);
			}
			surahTrans.setText(cursor.getString(cursor.getColumnIndexOrThrow("surahContentNew")));
			surahPhonetic.setVisibility(View.VISIBLE);
			surahPhonetic.setText(cursor.getString(cursor.getColumnIndexOrThrow("footnotesNew")));
		} else if (displayMode.equals("shah")) {
			arabicUtil.proccessArabicText(surahArabic, cursor.getString(cursor.getColumnIndexOrThrow("surahContentArabic")));
			surahTrans.setVisibility(View.VISIBLE);
			if (farsiColor.equals("Black")) {
				surahTrans.setTextColor(Color.BLACK);
			} else if (farsiColor.equals("Green")) {
				surahTrans.setTextColor(Color.parseColor("#77933C"));
			} else if (farsiColor.equals("Red")) {
				surahTrans.setTextColor(Color.RED);
			} else if (farsiColor.equals("Gray")) {
				surahTrans.setTextColor(Color.GRAY);
			} else {
				surahTrans.setTextColor(Color.BLUE);
			}
			surahTrans.setText(cursor.getString(cursor.getColumnIndexOrThrow("surahContentShahWaliullahDehlavi")));
			surahPhonetic.setVisibility(View.VISIBLE);
			surahPhonetic.setText(cursor.getString(cursor.getColumnIndexOrThrow("footnotesShahWaliullahDehlavi")));
		} else {
			arabicUtil.proccessArabicText(surahArabic, cursor.getString(cursor.getColumnIndexOrThrow("surahContentArabic")));
			surahPhonetic.setVisibility(View.GONE);
		}

		// The bookmark value, not the row position, is passed to getItemViewType. A stored 1 shows
		// the icon, and any other value hides it with INVISIBLE, which keeps the icon's space so
		// rows stay aligned.
		int bookmarkValue = cursor.getInt(cursor.getColumnIndexOrThrow("bookmark"));
		int viewType = getItemViewType(bookmarkValue);
		switch (viewType) {
			case TYPE_AYAH:
				this.bookmarkImage.setVisibility(View.INVISIBLE);
				break;
			case TYPE_BOOKMARK:
				this.bookmarkImage.setVisibility(View.VISIBLE);
				break;
		}
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {	
		// The row is inflated with attachToRoot false, because the list attaches the returned view
		// itself.
		rowView = inflater.inflate(R.layout.display_surah_single_row, parent, false);
		return rowView;
	}
	
}
