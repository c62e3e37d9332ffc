/*
 * Tests SearchQuran's word search by comparing the status line and listed ids with results
 * computed from the same database. Each test gets the installed database and a fresh screen from
 * the @Before step. search() fills the field, optionally picks a radio button, presses the search
 * button and reads the status. Quran results are expected in ascending _id, the order in which
 * ayahsHolding walks the table.
 */
package com.garvalix.ipersian;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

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
		// A negative choice leaves the radio group alone; otherwise the child at that index in
		// quran_button's parent group is clicked.
		if (choice >= 0)
			((RadioGroup) search.findViewById(R.id.quran_button).getParent()).getChildAt(choice).performClick();
		search.findViewById(R.id.imageButton).performClick();
		return ((TextView) search.findViewById(R.id.searchQuranDetails)).getText().toString();
	}

	private long count(String column, String word) {
		// The column is concatenated into the SQL and the word is bound, wrapped in % for a
		// substring match.
		return DatabaseUtils.longForQuery(db, "SELECT COUNT(*) FROM qSurahContent WHERE " + column + " LIKE ?",
				new String[] {"%" + word + "%"});
	}

	/** _ids of the ayahs whose Arabic, with its marks set aside and alef wasla read as alef, holds the word. */
	private List<Long> ayahsHolding(String word) {
		// The same mark class is removed from the typed word and from every ayah, so a word typed
		// with or without marks matches the same rows.
		String marks = "[\u064b-\u065f\u0670\u06d6-\u06ed\u0640]";
		word = word.replaceAll(marks, "");
		List<Long> ids = new ArrayList<>();
		try (Cursor c = db.rawQuery("SELECT _id, surahContentArabic FROM qSurahContent ORDER BY _id", null)) {
			while (c.moveToNext())
				if (c.getString(1).replaceAll(marks, "").replace('\u0671', '\u0627').contains(word))
					ids.add(c.getLong(0));
		}
		return ids;
	}

	private long idOf(int surah, int ayah) {
		return DatabaseUtils.longForQuery(db, "SELECT _id FROM qSurahContent WHERE surahID = ? AND ayahID = ?",
				new String[] {"" + surah, "" + ayah});
	}

	@Test
	public void quranWordIsFoundTypedWithOrWithoutMarks() {
		// The fourth space-separated word of 112:1, searched exactly as stored, with its marks.
		String ahad = DatabaseUtils.stringForQuery(db,
				"SELECT surahContentArabic FROM qSurahContent WHERE surahID = 112 AND ayahID = 1", null).split(" ")[3];
		// Quran is the default, which is why the loop passes -1.
		assertTrue(((RadioButton) search.findViewById(R.id.quran_button)).isChecked());
		for (String word : new String[] {"الله", "محمد", "رب", ahad}) {
			List<Long> ids = ayahsHolding(word);
			assertEquals(word, ids.size() + " " + search.getString(R.string.searchQuranResultsFound), search(word, -1));
			List<Long> listed = new ArrayList<>();
			for (int i = 0; i < list.getCount(); i++)
				listed.add(list.getItemIdAtPosition(i));
			// Comparing lists checks the order of the listed item ids as well as which ones
			// appear.
			assertEquals(word, ids, listed);
		}
		// Guards the helper, so an empty or wrong ayahsHolding cannot make the screen checks pass
		// trivially.
		assertTrue(ayahsHolding("محمد").contains(idOf(48, 29)));
		assertTrue(ayahsHolding(ahad).contains(idOf(112, 1)));
		assertTrue(ayahsHolding("الله").size() > 1000);
	}

	@Test
	public void translationWordSearchesTheTranslation() {
		// The word is in four rows of the plain translation column: the Quran search finds none,
		// and the translation search lists all four.
		assertEquals(4, count("surahContentEnglishPlain", "الإخلاص"));
		assertEquals(search.getString(R.string.searchQuranNoResults), search("الإخلاص", 0));
		assertEquals("4 " + search.getString(R.string.searchQuranResultsFound), search("الإخلاص", 1));
		assertEquals(4, list.getCount());
	}

	@Test
	public void tapOpensTheAyahFromSearch() {
		search("محمد", 0);
		// The row index comes from ayahsHolding's order, which the list follows.
		int position = ayahsHolding("محمد").indexOf(idOf(48, 29));
		View row = HomeActivityTest.row(list, position);
		assertEquals(" [الفتح : 29]", HomeActivityTest.text(row, R.id.surahSearchInfo));
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		Intent started = shadowOf(search).getNextStartedActivity();
		assertEquals(DisplaySurah.class.getName(), started.getComponent().getClassName());
		assertEquals(48, started.getIntExtra("surahID", 0));
		assertEquals(29, started.getIntExtra("ayahID", 0));
		assertEquals("search", started.getStringExtra("activity"));
	}

	@Test
	public void shortOrUnknownQueryIsReported() {
		// A one-letter query padded with spaces gets the enter-more message, and a word found
		// nowhere gets no-results with an empty list.
		assertEquals(search.getString(R.string.searchQuranEnterMore), search(" ق ", 0));
		assertEquals(search.getString(R.string.searchQuranNoResults), search("زززز", 0));
		assertEquals(0, list.getCount());
	}
}
