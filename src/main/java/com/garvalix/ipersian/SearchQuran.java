/*
 * Runs a search when the image button is pressed and gives the ayahs found to a BookmarkList
 * adapter, whose rows open the ayah with the tag "search". A translation search lets SQLite match
 * the plain translation column with LIKE. A Quran search reads every ayah and keeps those whose
 * Arabic, with marks set aside, contains the query with marks set aside too. The status line shows
 * a prompt, a no-results message or the count.
 */
package com.garvalix.ipersian;

import android.app.Activity;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.regex.Pattern;

import com.garvalix.ipersian.util.DatabaseHelper;

/**
 * Searches the Quran's Arabic text or the diacritic-free translation and lists the ayahs found.
 */
public class SearchQuran extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/** Marks a Quran search sets aside: harakat, tanween, shadda, sukun, maddah, hamza marks, superscript alef, small Quranic marks, tatweel. */
	private static final Pattern MARKS = Pattern.compile("[\u064b-\u065f\u0670\u06d6-\u06ed\u0640]");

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
		boolean quran = quranChoice.isChecked();
		// Marks are removed before the length check, so a letter typed with one haraka is two
		// characters long but counts as one and is refused.
		if (quran)
			query = withoutMarks(query);
		// With fewer than two characters after trimming, including an empty field, the old results
		// stay in place.
		if (query.length() < 2) {
			status.setText(R.string.searchQuranEnterMore);
			return;
		}
		// The Quran's marks are set aside in Java: a REPLACE for each would overflow SQLite's parser stack.
		Cursor found = db.rawQuery(BookmarkList.QUERY + (quran ? "1" : "surahContentEnglishPlain LIKE ?")
				+ " ORDER BY qSurahContent._id", quran ? null : new String[] {"%" + query + "%"});
		if (quran) {
			MatrixCursor matching = new MatrixCursor(found.getColumnNames());
			// Copies the first five columns into the matrix in their order; the fourth column
			// holds the Arabic text that is compared.
			while (found.moveToNext())
				if (withoutMarks(found.getString(3)).contains(query))
					matching.addRow(new Object[] {found.getLong(0), found.getInt(1), found.getInt(2),
							found.getString(3), found.getString(4)});
			found.close();
			// The full cursor is closed once it is copied, and the adapter then owns the filtered
			// one.
			found = matching;
		}
		results.changeCursor(found);
		if (found.getCount() == 0)
			status.setText(R.string.searchQuranNoResults);
		else
			status.setText(found.getCount() + " " + getString(R.string.searchQuranResultsFound));
	}

	/** The Arabic text with its marks set aside and alef wasla read as alef. */
	private static String withoutMarks(String arabic) {
		// The same reduction is applied to the query and to each ayah, so both sides are compared
		// in the same form.
		return MARKS.matcher(arabic).replaceAll("").replace('\u0671', '\u0627');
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
