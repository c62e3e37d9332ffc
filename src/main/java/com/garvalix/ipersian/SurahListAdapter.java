/*
 * Shows one row per surah from a cursor. newView inflates the row and puts the click listener on
 * its inner layout. bindView tags the row root with the row's _id and fills in the number and
 * title. onClick reads that tag back to open DisplaySurah. The title language and the fonts are
 * read once, in the constructor.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

public class SurahListAdapter extends CursorAdapter implements View.OnClickListener{
	
	private LayoutInflater inflater;
	private PreferencesWrapper pref;
	private RelativeLayout numberNameArrowLayout;
	private TextView id,surahtitle,surahTitleArabic;
	private String titleLang;
	private View inflatedView;
	private Context context;
	private View containerView;
	private static final int TYPE_AUDIO_OFF = 0;
	private static final int TYPE_AUDIO_ON = 1;
	private static final int TYPE_MAX_COUNT = TYPE_AUDIO_ON + 1;
	private Typeface arabicFontType;

	
	private Typeface fontType;
	/**
	 * titleLang and fontType are fixed here, so a changed title language needs a new adapter.
	 */
	public SurahListAdapter(Context mContext,Cursor c,PreferencesWrapper mPref,View mContainerView) {
		super(mContext,c);
		// Cache the LayoutInflate to avoid asking for a new one each time.
		context=mContext;
		pref=mPref;
		containerView=mContainerView;
		inflater = LayoutInflater.from(context);
		arabicFontType = Typeface.createFromAsset(context.getAssets(), "fonts/bsml.ttf");
		titleLang=pref.getTitleLang();
	    fontType=pref.getFontType(titleLang);

	}
	
	@Override
	public int getViewTypeCount() {
		return TYPE_MAX_COUNT;
	}

	@Override
	public int getItemViewType(int position) {
	    // Only position 1 gets the second type, but newView ignores the type, so both types use
	    // the same row layout.
	    return position == 1 ? TYPE_AUDIO_ON : TYPE_AUDIO_OFF;
	}
	
	@Override
	public boolean hasStableIds() {
	    // CursorAdapter takes item ids from the _id column, which is the same value bindView
	    // stores as the row tag.
	    return true;
	}
	    
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
	    	int uid = cursor.getInt(cursor.getColumnIndexOrThrow( "_id" ));
			// onClick reads this tag from the clicked layout's parent, so the listened layout must
			// be a direct child of the row root.
			view.setTag(uid);
			// For example, a titleLang of English reads the column surahNameEnglish.
			String titleColumn="surahName"+titleLang;
			
			id = (TextView) view.findViewById(R.id.surahID);
			surahtitle = (TextView) view.findViewById(R.id.surahTitle);
			surahTitleArabic=(TextView) view.findViewById(R.id.surahTitleArabic);
			
			id.setText(convertToArabicNumbersFormat(uid));
			if(titleLang.equals("Arabic")){
				surahtitle.setVisibility(View.GONE);
				surahTitleArabic.setVisibility(View.VISIBLE);
				// Arabic titles come from surahNameChar with a backslash appended and are drawn in
				// the bsml font.
				surahTitleArabic.setText(cursor.getString(cursor.getColumnIndexOrThrow("surahNameChar"))+"\\");
				surahTitleArabic.setTypeface(arabicFontType);
			}else{
				surahtitle.setVisibility(View.VISIBLE);
				surahtitle.setText(cursor.getString(cursor.getColumnIndexOrThrow(titleColumn)));
				surahtitle.setTypeface(fontType);
			}
	}
	
	  @Override
	  public View newView(Context context, Cursor cursor, ViewGroup parent) {
	    inflatedView= inflater.inflate(R.layout.surah_list_single_row, parent, false);
		numberNameArrowLayout = (RelativeLayout)inflatedView.findViewById(R.id.surahNumberNameArrowLayout);
		numberNameArrowLayout.setOnClickListener(this);
	    
	    return inflatedView;
	  }


	/**
	 * Respond to click events
	 */

	@Override
	public void onClick(View v) {
		int viewID=v.getId();
		// Casts the parent's tag to Integer, which holds only after bindView has tagged that row.
		int viewNumber=(Integer)((View)v.getParent()).getTag();
        switch (viewID)
        {
	        case R.id.surahNumberNameArrowLayout:	
	        	v.setPressed(true);
				
				// Started for a result with request code 3 from the adapter's context, which must
				// therefore be an Activity.
				Intent intent = new Intent(context, DisplaySurah.class);
				intent.putExtra("surahID", viewNumber);
				intent.putExtra("activity", "home");
				((Activity) context).startActivityForResult(intent, 3);
				((Activity) context).overridePendingTransition(R.anim.slide_left_show, R.anim.slide_left_hide);
			break;
        }
        
	}
	
    private String convertToArabicNumbersFormat(int number){
	    String arabicNumbers = String.valueOf(number);
		StringBuilder farsiNumbers = new StringBuilder();
		for (int i = 0; i < arabicNumbers.length(); i++) {
			// Each char minus 48 plus 1632, so digit 0 becomes char 1632, digit 7 becomes char
			// 1639, and 17 turns into chars 1633 and 1639.
			farsiNumbers.append((char) ((arabicNumbers.charAt(i) - 48) + 1632));
		}
		return farsiNumbers.toString();
    }


}
