package com.garvalix.ipersian;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SearchQuranTest {

	private SQLiteDatabase db;
	private SearchQuran search;
	private ListView list;

	@Before
	public void open() throws Exception {
		db = TestSupport.installDatabase(RuntimeEnvironment.getApplication());
		search = Robolectric.buildActivity(SearchQuran.class).setup().get();
		list = search.findViewById(R.id.bookmarkList);
	}

	/** Types the query, picks Quran (0), translation (1) or keeps the choice (-1), searches; returns the status. */
	private String search(String query, int choice) {
		((EditText) search.findViewById(R.id.searchQuran)).setText(query);
		if (choice >= 0)
			((RadioGroup) search.findViewById(R.id.quran_button).getParent()).getChildAt(choice).performClick();
		search.findViewById(R.id.imageButton).performClick();
		return ((TextView) search.findViewById(R.id.searchQuranDetails)).getText().toString();
	}

	private long count(String column, String word) {
		return DatabaseUtils.longForQuery(db, "SELECT COUNT(*) FROM qSurahContent WHERE " + column + " LIKE ?",
				new String[] {"%" + word + "%"});
	}

	@Test
	public void quranWordListsEveryAyahHoldingIt() {
		String word = DatabaseUtils.stringForQuery(db,
				"SELECT surahContentArabic FROM qSurahContent WHERE surahID = 112 AND ayahID = 1", null).split(" ")[3];
		long n = count("surahContentArabic", word);
		assertTrue(n > 1 && ((RadioButton) search.findViewById(R.id.quran_button)).isChecked());
		assertEquals(n + " " + search.getString(R.string.searchQuranResultsFound), search(word, -1));
		assertEquals(n, list.getCount());
		for (int i = 0; i < n; i++)
			assertTrue(HomeActivityTest.text(HomeActivityTest.row(list, i), R.id.arabicText).contains(word));
	}

	@Test
	public void translationWordSearchesTheTranslation() {
		assertEquals(4, count("surahContentEnglishPlain", "الإخلاص"));
		assertEquals(search.getString(R.string.searchQuranNoResults), search("الإخلاص", 0));
		assertEquals("4 " + search.getString(R.string.searchQuranResultsFound), search("الإخلاص", 1));
		assertEquals(4, list.getCount());
	}

	@Test
	public void tapOpensTheAyahFromSearch() {
		search("الإخلاص", 1);
		View row = HomeActivityTest.row(list, 2);
		assertEquals(" [الإخلاص : 3]", HomeActivityTest.text(row, R.id.surahSearchInfo));
		list.performItemClick(row, 2, list.getItemIdAtPosition(2));
		Intent started = shadowOf(search).getNextStartedActivity();
		assertEquals(DisplaySurah.class.getName(), started.getComponent().getClassName());
		assertEquals(112, started.getIntExtra("surahID", 0));
		assertEquals(3, started.getIntExtra("ayahID", 0));
		assertEquals("search", started.getStringExtra("activity"));
	}

	@Test
	public void shortOrUnknownQueryIsReported() {
		assertEquals(search.getString(R.string.searchQuranEnterMore), search(" ق ", 0));
		assertEquals(search.getString(R.string.searchQuranNoResults), search("زززز", 0));
		assertEquals(0, list.getCount());
	}
}
