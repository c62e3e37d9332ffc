/*
 * Fills the surah tab from every qSurah row in _id order and the bookmark tab from ayahs whose
 * bookmark flag is 1, newest timestamp first. The surah list is queried once in onCreate. The
 * bookmark adapter starts with no cursor and gets a new one in every onResume, which always
 * follows onCreate. Both queries use one database that stays open until onDestroy.
 */
package com.garvalix.ipersian;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TabHost;

import com.garvalix.ipersian.util.DatabaseHelper;

/**
 * Two tabs: the list of surahs and the bookmarked ayahs. The extra "initial_tap" = 1 opens on the
 * bookmarks.
 */
public class HomeActivity extends Activity implements AdapterView.OnItemClickListener {

	private SQLiteDatabase db;
	private BookmarkList bookmarkAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		PreferencesWrapper pref = new PreferencesWrapper(this);
		pref.loadDisplaySettings(this);

		setContentView(R.layout.home_acitivity);
		// Held for the activity's whole life because both adapters read cursors from it; onDestroy
		// closes it.
		db = new DatabaseHelper(this).getWritableDatabase();

		TabHost tabHost = (TabHost) findViewById(android.R.id.tabhost);
		tabHost.setup();
		tabHost.addTab(tabHost.newTabSpec("surahs").setIndicator(getText(R.string.mainSurahTitle)).setContent(R.id.surahList));
		tabHost.addTab(tabHost.newTabSpec("bookmarks").setIndicator(getText(R.string.bookmarkPersian)).setContent(R.id.bookmarkList));

		ListView surahList = (ListView) findViewById(R.id.surahList);
		surahList.setAdapter(new SurahListAdapter(this, db.rawQuery("SELECT * FROM qSurah ORDER BY _id", null), pref,
				findViewById(android.R.id.content)));

		bookmarkAdapter = new BookmarkList(this, null);
		ListView bookmarkList = (ListView) findViewById(R.id.bookmarkList);
		bookmarkList.setAdapter(bookmarkAdapter);
		bookmarkList.setOnItemClickListener(this);

		tabHost.setCurrentTab(getIntent().getIntExtra("initial_tap", 0));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Bookmarks change in DisplaySurah, so they are read again each time this screen shows.
		bookmarkAdapter.changeCursor(db.rawQuery(BookmarkList.QUERY + "bookmark = 1 ORDER BY timestamp DESC", null));
	}

	@Override
	public void onItemClick(AdapterView<?> av, View view, int position, long id) {
		// The position indexes the bookmark cursor, and "home" is passed along as the caller's
		// tag.
		bookmarkAdapter.openAyah(this, position, "home");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		db.close();
	}

	@Override
	public void onBackPressed() {
		finish();
		// Runs after finish so that leaving uses the slide-right animations instead of the default
		// one.
		overridePendingTransition(R.anim.slide_right_show, R.anim.slide_right_hide);
	}
}
