/*
 * Shows one surah's ayahs in a list under a header, reading them from the SQLite database for the
 * surahID in the launching intent. onCreate opens the database, builds the cursor and
 * DisplaySurahAdapter, attaches the header and adapter, and then hands both to
 * DisplaySurahToolsBar. Static fields carry the latest onCreate's state to the static
 * RecitationReceiver and refreshCursor, so both need an onCreate to have run first.
 * RefreshSurahTranslation re-queries off the main thread, swaps in a new adapter and closes the
 * replaced cursor. onDestroy closes whichever cursor is shown at that point, then the database.
 */
package com.garvalix.ipersian;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garvalix.ipersian.util.DatabaseHelper;
import com.garvalix.ipersian.util.ToastNotification;

import java.sql.Timestamp;

public class DisplaySurah extends Activity implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	/**
	 * Static so the static receiver and refreshCursor can reach them; each onCreate overwrites
	 * them, so they follow the most recently created screen.
	 */
	private static PreferencesWrapper pref;
	private static Context context;
	private Cursor cursor;
	private SQLiteDatabase db;
	private String intentActivity;
	private int bookmark;
	private DisplaySurahAdapter adapter; 
	/**
	 * ayahID -1 means the intent named no ayah to jump to, and processAyaList then keeps the
	 * bookmark selection.
	 */
	private static int surahID, ayahID; 
	private static DisplaySurahToolsBar toolsBarObject;
	private View contentView;
	/**
	 * Static and package-visible so RecitationReceiver can scroll it and highlight a row.
	 */
	static ListView ayahList;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	
		super.onCreate(savedInstanceState);
		
		// Set first, because refreshCursor later casts this static context to DisplaySurah to
		// reach its db.
		context = this;
		
		// The theme is applied before setContentView so the inflated views pick it up.
		DisplaySurah.this.setTheme(R.style.test);
		
		pref = new PreferencesWrapper (this);
		pref.loadDisplaySettings(DisplaySurah.this);

		setContentView(R.layout.display_surah_wrapper);
				
		// The defaults are surah 0, ayah -1 (none), a null activity and bookmark position 0.
		surahID = getIntent().getIntExtra("surahID", 0);
		ayahID = getIntent().getIntExtra("ayahID", -1); 
		intentActivity = getIntent().getStringExtra("activity");
		bookmark = getIntent().getIntExtra("bookmark", 0);
		
		DatabaseHelper dbHelper = new DatabaseHelper(DisplaySurah.this);
		// The database must be open before getCursor and before the header and title queries that
		// processAyaList runs.
		db = dbHelper.getWritableDatabase();
	
		cursor = getCursor();
		// The adapter is built before processAyaList, which attaches it to the list.
		adapter = new DisplaySurahAdapter(DisplaySurah.this, cursor, pref);
		
		processAyaList();
		contentView = this.findViewById(android.R.id.content);
		// The toolbar works on the root content view and the same adapter the list shows.
		toolsBarObject = new DisplaySurahToolsBar(this, contentView, pref, adapter);
		toolsBarObject.setSurahId(surahID);
			
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.menu, menu);
	    return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every branch, and any unknown item id, falls through to return true, marking the
		// selection as handled.
		switch (item.getItemId()) {
		case R.id.pref:
			Intent intent= new Intent(DisplaySurah.this, Preferences.class);
        	startActivityForResult(intent, 1);
			overridePendingTransition(R.anim.slide_right_show, R.anim.slide_right_hide);
			break;
		case R.id.search:
			Intent searchIntent= new Intent(DisplaySurah.this, SearchQuran.class);
        	startActivity(searchIntent);
			overridePendingTransition(R.anim.slide_right_show, R.anim.slide_right_hide);
			break;
			
		case R.id.share:
            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Quran iPersian");
            
            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "دوستان گرامی!\n" +
            		"برنامۀ Quran iPersian را برای موبایل های اندروید از نشانی زیر دانلود نموده میتوانید. در این برنامه یکی از ترجمه های کهن قرآن مجید را که به فارسی موزون و مسجع نبشته شده است مطالعه نموده میتوانید. این ترجمۀ تفسیری اثر نجم الدین امام ابوحفص نسفی – عالم مشهور قرن پنجم هجری – میباشد. در این برنامه قابلیت جستجو هم در متنِ عربی قرآن کریم و هم در متنِ ترجمۀ فارسی آن موجود است. لینک Google Play برای این برنامه در وبسایت زیر نشر گردیده است: http://quran-app.example " );
	        // createChooser asks the user to pick a target app for the plain-text share each time.
	        startActivity(Intent.createChooser(shareIntent, getString(R.string.menuShare)));
			break;
			
		case R.id.about:
			Intent aboutUsIntent= new Intent(DisplaySurah.this, AboutUs.class);
        	startActivity(aboutUsIntent);
			overridePendingTransition(R.anim.slide_left_show, R.anim.slide_left_hide);
			break;
			
		}
		return true;
	}
	
	private void processAyaList() {
	
		ayahList = (ListView) this.findViewById(R.id.ayah_list);
		
		// The header is added before setAdapter. The list then wraps the adapter in a
		// HeaderViewListAdapter, which the casts in onDestroy and RefreshSurahTranslation depend
		// on.
		displaySurahHeader();
		getSurahTitle();		
		
		ayahList.setLongClickable(true);
		// onItemClick checks this tag before it handles a click.
		ayahList.setTag("ayahList");
		ayahList.setAdapter(adapter);
		// The header takes position 0, so selecting N lands on the Nth row after it.
		ayahList.setSelection(bookmark);
		Log.d("surahlog", "ayah id  = "+ayahID);
		// A given ayahID overrides the bookmark selection made just above.
		if (ayahID != -1)
		ayahList.setSelection(ayahID);
		ayahList.setOnItemLongClickListener(this); 
		ayahList.setOnItemClickListener(this);
		
	}
	
	private void getSurahTitle() {
	
		String surahName;
		// The surahID is bound as a query parameter.
		Cursor cur = db.rawQuery("SELECT _id, surahNamePhonetic FROM qSurah WHERE surahID = ?",
						new String[] {"" + surahID}); 					
		cur.moveToFirst ();	
		surahName = cur.getString(cur.getColumnIndex("surahNamePhonetic")); 
		cur.close();
		// The same phonetic name is stored under two keys, one for recitation and one for
		// downloading.
		pref.setStringPref("recitationSurahName", surahName);
		pref.setStringPref("recitationDownloadingSurahName", surahName);	
	}
	
	@Override
	protected void onDestroy() {
	
		super.onDestroy();
		// the cursor this screen's list shows now, which a refresh may have replaced
		ListAdapter shown = ((ListView) findViewById(R.id.ayah_list)).getAdapter();
		((DisplaySurahAdapter) ((HeaderViewListAdapter) shown).getWrappedAdapter()).getCursor().close();
		// The database handle from onCreate is closed last, after the cursor that was read through
		// it.
		db.close();
		
	}
	@Override
	public void onBackPressed() {
		
		finish();
		// Screens launched from search close with a slide-left transition, and all others slide
		// right.
		if (intentActivity.equals("search"))
			overridePendingTransition(R.anim.slide_left_show, R.anim.slide_left_hide);
		else
			overridePendingTransition(R.anim.slide_right_show, R.anim.slide_right_hide);
		
	}
	
	protected boolean isRecitationServiceRunning() {
	
	    ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
	    // Integer.MAX_VALUE asks for every running service; a match is found by comparing the full
	    // class name.
	    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
	        if ("com.iandroid.quran.recitation.RecitationService".equals(service.service.getClassName())) {
	            return true;
	        }
	    }
	    return false;
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> av, View view, int position, long id) {
	
		
		// The bookmark icon belongs to the long-pressed row's own view.
		ImageView bookmarkImage = (ImageView)view.findViewById(R.id.ayahBookmark);
		Vibrator vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
		Timestamp ts = new Timestamp(System.currentTimeMillis());

		// The list position, with the header at 0, is used directly as the ayahID and paired with
		// surahID to find the row.
		Cursor cur = db.rawQuery("SELECT _id, bookmark FROM qSurahContent WHERE ayahID = ? and surahID = ?",
				new String[] {"" + position, "" + surahID}); 
		
		cur.moveToFirst();
		// Index 1 is the bookmark column; a value of 1 means the ayah is already bookmarked, so
		// this press removes it.
		if(cur.getInt(1) == 1)
		{
			// Unbookmarking also clears the timestamp.
			db.execSQL("update qSurahContent set bookmark='0',timestamp='' where ayahID ="+position+" and surahID ="+surahID);
			// The icon slides up 100 px over 300 ms and is then hidden.
			Animation slideUp = new TranslateAnimation(0, 0, 0, -100);	 
			slideUp.setDuration(300); 
			bookmarkImage.startAnimation(slideUp);
			bookmarkImage.setVisibility(View.GONE);
		}
		else
		{				
			// The bookmark time is stored as epoch milliseconds.
			db.execSQL("update qSurahContent set bookmark='1', timestamp="+ts.getTime()+" where ayahID ="+position+" and surahID ="+surahID);
		
			Animation slideDown = new TranslateAnimation(0, 0, -100, 0);	 
			slideDown.setDuration(300); 
			bookmarkImage.startAnimation(slideDown);
			bookmarkImage.setVisibility(View.VISIBLE);
			
		}
		
		// Waits 200 ms, then vibrates for 70 ms; -1 means the pattern does not repeat.
		long[] pattern = {200, 70};
		vibrator.vibrate(pattern, -1);
		cur.close();
		
		// Returning true consumes the long press, so onItemClick does not also run for it.
		return true;
	}
	
	
	private void displaySurahHeader() {
		
		String surahName;
		Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/bsml.ttf");
		Cursor cur = db.rawQuery("SELECT _id, surahNameChar FROM qSurah WHERE surahID = ?",
				new String[] {"" + surahID}); 
		
		cur.moveToFirst ();
		surahName = cur.getString(cur.getColumnIndex("surahNameChar")); 
		cur.close();


		View header = getLayoutInflater().inflate(R.layout.display_surah_header, null);
		
		TextView surahtitle = (TextView) header.findViewById(R.id.surahNameDisplay);
		surahtitle.setTypeface(tf);
		// A backslash character is appended to the name before it is shown in the bsml font.
		surahtitle.setText(surahName + "\\");
		
		// The Bismillah image is hidden for surahs 1 and 9 only.
		if (surahID == 9 || surahID == 1)
			((ImageView)header.findViewById(R.id.SurahBismallah)).setVisibility(View.GONE);
		
		// With null data and isSelectable false, the header cannot be selected or clicked.
		ayahList.addHeaderView(header, null, false);	
	}
	
	private Cursor getCursor() {
	
		// The translation column named in the preferences is appended to the select list in the
		// trans, New and shah modes.
		String column = pref.getTransColumn();
		String displayMode = pref.getDisplayMode();
		Cursor c; 
		// Each display mode selects its own columns. For example, "arabic" selects four columns
		// and no translation, and any unmatched mode falls to the phonetic query.
		if(displayMode.equals("trans"))
		{
			c = db.rawQuery(
					"SELECT _id, ayahID, surahContentArabic, footnotes, bookmark, "
							+ column + "  FROM qSurahContent WHERE surahID = ?",
							new String[] { "" + surahID });
		}

		else if (displayMode.equals("arabic"))
		{
			c = db.rawQuery(
					"SELECT _id, ayahID, surahContentArabic, bookmark FROM qSurahContent WHERE surahID = ?",
					new String[] { "" + surahID });
		}
		else if (displayMode.equals("New"))
		{
			c = db.rawQuery(
					"SELECT _id, ayahID, surahContentArabic, footnotesNew, bookmark, "
							+ column + "  FROM qSurahContent WHERE surahID = ?",
							new String[] { "" + surahID });
		}
		else if (displayMode.equals("shah"))
		{
			c = db.rawQuery(
					"SELECT _id, ayahID, surahContentArabic, footnotesShahWaliullahDehlavi, bookmark, "
							+ column + "  FROM qSurahContent WHERE surahID = ?",
							new String[] { "" + surahID });
		}
		else
		{
			c = db.rawQuery(
					"SELECT _id, ayahID, surahContentArabic, surahContentPhonetic, bookmark FROM qSurahContent WHERE surahID = ?",
					new String[] { "" + surahID });
		}
		return c;		
	}
	
	/**
	 * Uses the static context and surahID from the latest onCreate, and reads through that
	 * screen's database handle.
	 */
	public static Cursor refreshCursor() {

		// Unlike getCursor, this has a phonetic_trans branch, and its New and shah branches select
		// fixed content columns instead of the preference column.
		String column = pref.getTransColumn();
		String displayMode = pref.getDisplayMode();
			
		Cursor c; 	
		// The cast requires the latest onCreate to have been a DisplaySurah's, and that screen's
		// db to still be open.
		SQLiteDatabase database = ((DisplaySurah) context).db;
		if(displayMode.equals("trans"))
		{
			c = database.rawQuery(
					"SELECT _id, ayahID, surahContentArabic, footnotes, bookmark, "
							+ column + "  FROM qSurahContent WHERE surahID = ?",
							new String[] { "" + surahID });
		}

		else if (displayMode.equals("phonetic_trans"))
		{
			c = database.rawQuery(
					"SELECT _id, ayahID, surahContentPhonetic, bookmark, "
							+ column + "  FROM qSurahContent WHERE surahID = ?",
							new String[] { "" + surahID });
		}

		else if (displayMode.equals("arabic"))
		{
			c = database.rawQuery(
					"SELECT _id, ayahID, surahContentArabic, bookmark FROM qSurahContent WHERE surahID = ?",
					new String[] { "" + surahID });
		}
		else if (displayMode.equals("New"))
		{
			c = database.rawQuery(
					"SELECT _id, ayahID, surahContentArabic, surahContentNew, footnotesNew, bookmark FROM qSurahContent WHERE surahID = ?",
					new String[] { "" + surahID });
		}
		else if (displayMode.equals("shah"))
		{
			c = database.rawQuery(
					"SELECT _id, ayahID, surahContentArabic, surahContentShahWaliullahDehlavi, footnotesShahWaliullahDehlavi, bookmark FROM qSurahContent WHERE surahID = ?",
					new String[] { "" + surahID });
		}
		else
		{      
			c = database.rawQuery(
					"SELECT _id, ayahID, surahContentArabic, surahContentPhonetic, bookmark FROM qSurahContent WHERE surahID = ?",
					new String[] { "" + surahID });
		}
		return c;
	}
	
	public static class RecitationReceiver extends BroadcastReceiver {

		@Override 
		public void onReceive(Context mContext, Intent intent) {
			
			// Only stopRecitation and displayCurrentAyah are acted on.
			String recitationControl = intent.getStringExtra("recitationControl");	
		
			if (recitationControl.equals("stopRecitation")) {
				toolsBarObject.onAudioButtonClick(false, false, true);
				
			} else if (recitationControl.equals("displayCurrentAyah")) {
				
				// Both recitation numbers default to 1 when unset; onAyahListItemClick writes
				// them.
				int recitingSurahID = pref.getPrefObj().getInt("recitationSurahNumber", 1); 
			
				// The list is scrolled only when the reciting surah is the one on screen;
				// otherwise a warning toast is shown.
				if (surahID == recitingSurahID) {
					
					final Integer ayahID = pref.getPrefObj().getInt("recitationAyahNumber", 1); 
					// The ayah number is used directly as the list position, with the header at 0.
					ayahList.setSelection(ayahID);		
					
					// Highlight the reciting ayah once the list has scrolled to it
					ayahList.postDelayed(new Runnable() {
							
						public void run() {
							
							int ayah = 0;
							// Child indexes count from the first visible row. For example, ayah 7
							// with row 5 first visible gives child 2; an ayah at or above the
							// first visible row leaves index 0.
							int visibleItem = ayahList.getFirstVisiblePosition();
								   
							if(ayahID > visibleItem)
								ayah = ayahID - visibleItem;			        
							else if (ayahID == visibleItem)
								ayah = 0;
							
							// getChildAt returns null for an index outside the visible children,
							// so nothing is selected then.
							View currentAyah = ayahList.getChildAt(ayah);					
							if (currentAyah != null)
							currentAyah.setSelected(true);				
							   
						}
					}, 200);
				} else {
					
					ToastNotification toast;
					toast = new ToastNotification(mContext);
					toast.show(R.drawable.toast_warning, R.string.recitationCurrentSurahNoMatch);
				}
			}
		}	
	}
	
	public class RefreshSurahTranslation extends AsyncTask<String, Integer, Void> {

		private ProgressBar mProgress;

		/***
		 * Set the main View for the cursor adapter so the progress bar can be retrieved
		 * from it.
		 * 
		 * @param view
		 */
		protected void setContentView(View view) {
			// Writes the outer activity's contentView, which onPreExecute searches for the
			// spinner.
			contentView = view;
		}
		
		@Override
		protected void onPreExecute() {
			// Runs on the UI thread, so the spinner is shown before the background query starts.
			mProgress = (ProgressBar)contentView.findViewById(R.id.progress_spinner);
			mProgress.setVisibility(View.VISIBLE);
		}
		
		@Override
		protected Void doInBackground(String... string) {			

			// Reports 30 and then 120 to the spinner around the query.
			publishProgress(30); 			
			// Runs on a worker thread and assigns the outer cursor field, which onPostExecute then
			// reads.
			cursor = refreshCursor();		
			publishProgress(120);
			return null;	
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			
			mProgress.setProgress(values[0]);
		}
				
		@Override
		protected void onPostExecute(Void result) {
			
			mProgress.setVisibility(View.GONE);	
			// Runs on the UI thread once the query is done, and wraps the new cursor in a fresh
			// adapter.
			adapter = new DisplaySurahAdapter(DisplaySurah.context, cursor, pref);
			Animation fadeIn = new AlphaAnimation(0.0f, 1.0f);
			fadeIn.setDuration(500);
			ayahList.startAnimation(fadeIn);
			
			// The old adapter is taken before the swap so its cursor can be closed once both the
			// list and the toolbar use the new one.
			ListAdapter replaced = ayahList.getAdapter();
			ayahList.setAdapter(adapter);		
			toolsBarObject.setAdapter(adapter);	 
			// the replaced adapter's cursor is no longer shown
			((DisplaySurahAdapter) ((HeaderViewListAdapter) replaced).getWrappedAdapter()).getCursor().close();
				
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	
		// The service list is checked on every focus change, but the audio bar is updated only
		// when focus is gained.
		boolean recitationServiceStatus = isRecitationServiceRunning();
		if (hasFocus)
			toolsBarObject.updateAudioBar(recitationServiceStatus);
	}

	@Override
	public void onItemClick(AdapterView<?> av, View view, int position, long arg) {
	
		// This compares references; it matches because processAyaList set the same string literal,
		// and Java interns string literals.
		if (av.getTag() == "ayahList")
			onAyahListItemClick(view, position);
	}
		
	private void onAyahListItemClick(View view, int position) {
	
		toolsBarObject.hideMenus(true, true, true);
		
		// Stores the tapped surah and position as the recitation start; RecitationReceiver reads
		// these keys back.
		pref.setIntPref("recitationSurahNumber", surahID);
		pref.setIntPref("recitationAyahNumber", position);				
		
// Copy to clipboard feature
		
		TextView ayaView= (TextView) view.findViewById(R.id.surahDisplayTextArabic);
		TextView transayaView= (TextView) view.findViewById(R.id.surahDisplayTextTrans);
		TextView footnoteView= (TextView) view.findViewById(R.id.surahDisplayTextPhonetic);
		
		// Joins the Arabic, translation and phonetic texts with newlines for the clipboard.
		String copyText = ayaView.getText().toString() + "\n" + 
				transayaView.getText().toString() + "\n" + 
				footnoteView.getText().toString();
					
		ClipboardManager clipboard = (ClipboardManager) 
		    getSystemService(Context.CLIPBOARD_SERVICE); 
		ClipData clip = ClipData.newPlainText("label", copyText);
		clipboard.setPrimaryClip(clip);
		
		Toast.makeText(context, "Ayah is copied", Toast.LENGTH_SHORT).show();
        
				                    
	} 
}
