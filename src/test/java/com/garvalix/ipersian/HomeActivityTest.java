/*
 * Installs the database, starts HomeActivity and checks both tabs through laid-out rows. The surah
 * tab must start selected, list all 114 surahs with Arabic-Indic numbers and names, and open
 * DisplaySurah for a tapped row. The bookmark test opens on tab 1 and bookmarks two ayahs by long
 * presses in DisplaySurah while HomeActivity is paused. It expects the resumed list to show them
 * newest first and to open the tapped one.
 */
package com.garvalix.ipersian;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	/** Lays the list out with position shown and returns its row view. */
	static View row(ListView list, int position) {
		shadowOf(Looper.getMainLooper()).idle();
		// Idling first lets pending list updates finish. setSelection then brings the position to
		// the top, so after measuring at 1080 by 1920 it is the first child.
		list.setSelection(position);
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 1920);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void browseShowsSurahsAndOpensOne() throws Exception {
		SQLiteDatabase db = TestSupport.installDatabase(RuntimeEnvironment.getApplication());
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ListView list = home.findViewById(R.id.surahList);
		assertEquals(0, ((TabHost) home.findViewById(android.R.id.tabhost)).getCurrentTab());
		assertEquals(114, list.getCount());
		// Position 113 is surah 114, numbered in Arabic-Indic digits.
		assertEquals("١١٤", text(row(list, 113), R.id.surahID));
		View row = row(list, 35);
		assertEquals("٣٦", text(row, R.id.surahID));
		// The title is the surah's surahNameChar followed by a backslash.
		assertEquals(DatabaseUtils.stringForQuery(db, "SELECT surahNameChar FROM qSurah WHERE _id = 36", null) + "\\",
				text(row, R.id.surahTitleArabic));
		// The click goes to the layout holding the number, name and arrow, not to the list item
		// itself.
		row.findViewById(R.id.surahNumberNameArrowLayout).performClick();
		Intent started = shadowOf(home).getNextStartedActivity();
		assertEquals(DisplaySurah.class.getName(), started.getComponent().getClassName());
		assertEquals(36, started.getIntExtra("surahID", 0));
	}

	/** Bookmarks an ayah the way the reader does: a long press on its row in DisplaySurah. */
	static void longPress(int surah, int ayah) {
		DisplaySurah reader = Robolectric.buildActivity(DisplaySurah.class, new Intent(RuntimeEnvironment.getApplication(),
				DisplaySurah.class).putExtra("surahID", surah).putExtra("activity", "home")).setup().get();
		// Positions in DisplaySurah equal ayah numbers, because position 0 is the header.
		assertTrue(row(reader.findViewById(R.id.ayah_list), ayah).performLongClick());
		SystemClock.sleep(1000); // the next bookmark gets a later timestamp
	}

	@Test
	public void bookmarksListNewestFirstAndOpenTheAyah() throws Exception {
		TestSupport.installDatabase(RuntimeEnvironment.getApplication());
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("initial_tap", 1)).setup();
		ListView list = home.get().findViewById(R.id.bookmarkList);
		assertEquals(1, ((TabHost) home.get().findViewById(android.R.id.tabhost)).getCurrentTab());
		assertEquals(0, list.getCount());
		// Pausing first makes resume run onResume, which reads the bookmarks again.
		home.pause();
		longPress(2, 5);
		longPress(112, 3);
		home.resume();
		assertEquals(2, list.getCount());
		// Ayah 2:5 was bookmarked first, so the descending timestamp order puts it second.
		assertTrue(text(row(list, 1), R.id.surahSearchInfo).endsWith(" : 5]"));
		View newest = row(list, 0);
		assertTrue(text(newest, R.id.surahSearchInfo).endsWith(" : 3]"));
		list.performItemClick(newest, 0, list.getItemIdAtPosition(0));
		Intent started = shadowOf(home.get()).getNextStartedActivity();
		assertEquals(DisplaySurah.class.getName(), started.getComponent().getClassName());
		assertEquals(112, started.getIntExtra("surahID", 0));
		assertEquals(3, started.getIntExtra("ayahID", 0));
		// The started intent must carry its caller in the activity extra.
		assertNotNull(started.getStringExtra("activity"));
	}
}
