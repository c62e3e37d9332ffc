package com.garvalix.ipersian;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.garvalix.ipersian.util.DatabaseHelper;

/**
 * Searches the Quran's Arabic text or the diacritic-free translation and lists the ayahs found.
 */
public class SearchQuran extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private SQLiteDatabase db;
	private EditText searchText;
	private RadioButton quranChoice;
	private TextView status;
	private BookmarkList results;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		PreferencesWrapper pref = new PreferencesWrapper(this);
		pref.loadDisplaySettings(this);

		setContentView(R.layout.search_quran_wrapper);
		db = new DatabaseHelper(this).getWritableDatabase();

		searchText = (EditText) findViewById(R.id.searchQuran);
		quranChoice = (RadioButton) findViewById(R.id.quran_button);
		status = (TextView) findViewById(R.id.searchQuranDetails);
		results = new BookmarkList(this, null);
		ListView resultList = (ListView) findViewById(R.id.bookmarkList);
		resultList.setAdapter(results);
		resultList.setOnItemClickListener(this);
		findViewById(R.id.imageButton).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		String query = searchText.getText().toString().trim();
		if (query.length() < 2) {
			status.setText(R.string.searchQuranEnterMore);
			return;
		}
		String column = quranChoice.isChecked() ? "surahContentArabic" : "surahContentEnglishPlain";
		Cursor found = db.rawQuery(BookmarkList.QUERY + column + " LIKE ? ORDER BY qSurahContent._id",
				new String[] {"%" + query + "%"});
		results.changeCursor(found);
		if (found.getCount() == 0)
			status.setText(R.string.searchQuranNoResults);
		else
			status.setText(found.getCount() + " " + getString(R.string.searchQuranResultsFound));
	}

	@Override
	public void onItemClick(AdapterView<?> av, View view, int position, long id) {
		results.openAyah(this, position, "search");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		db.close();
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.slide_right_show, R.anim.slide_right_hide);
	}
}
