/*
 * Builds a version-5 database by hand, stores version 5 in preferences, turns the network off and
 * starts the splash screen, which must show indeterminate progress and then start MainMenu. With a
 * view as qSurahTranslation, the upgrade adds the Shah Waliullah columns and records version 6.
 * With a table, a step fails and everything is left as it was, so the next start can retry. The
 * continuous view is checked against every translation column.
 */
package com.garvalix.ipersian;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The upgrade of a version-5 database at start, and the continuous view. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseUpgradeTest {
	Application app;
	SharedPreferences prefs;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
	}

	/** A version-5 database of surah 112 whose qSurahTranslation is made by CREATE VIEW or CREATE TABLE. */
	private File version5(String translation) {
		// Written under the database name the start upgrades, so the start works on this file.
		File path = app.getDatabasePath("iandroidquran_database");
		path.getParentFile().mkdirs();
		SQLiteDatabase v5 = SQLiteDatabase.openOrCreateDatabase(path, null);
		v5.execSQL("CREATE TABLE qSurah (_id INTEGER PRIMARY KEY, surahID INTEGER, surahNameArabic TEXT, surahNameChar TEXT, surahNamePhonetic TEXT)");
		v5.execSQL("CREATE TABLE qSurahContent (_id INTEGER PRIMARY KEY, surahID INTEGER, ayahID INTEGER, surahContentArabic TEXT, surahContentPhonetic TEXT, surahContentEnglish TEXT, surahContentEnglishPlain TEXT, footnotes TEXT, surahContentNew TEXT, footnotesNew TEXT, bookmark INTEGER DEFAULT 0, timestamp TEXT DEFAULT '')");
		// VIEW gives the layout the upgrade expects, while TABLE makes one of its steps fail,
		// which the rollback test relies on.
		v5.execSQL("CREATE " + translation + " qSurahTranslation AS SELECT _id, surahContentEnglish AS English, surahContentNew FROM qSurahContent");
		v5.execSQL("INSERT INTO qSurah VALUES (112, 112, 'الإخلاص', 'الإخلاص', 'Al-Ikhlas')");
		for (int a = 1; a <= 4; a++)
			v5.execSQL("INSERT INTO qSurahContent VALUES (" + (6221 + a) + ", 112, " + a + ", 'عربی " + a + "', 'p', 'ت', 'ت', 'پ', 'ن', 'پ', 0, '')");
		v5.setVersion(5);
		v5.close();
		prefs.edit().putString("lastDbVersion", "5").putBoolean("prefClear0", true).commit();
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		return path;
	}

	/** Starts the app, which shows the upgrade's progress and then opens the main menu. */
	private void start() throws Exception {
		Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		assertTrue(((ProgressBar) splash.findViewById(R.id.splash_screen_progress)).isIndeterminate());
		TestSupport.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		assertEquals(MainMenu.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void offlineStartUpgradesVersion5DatabaseAndShahModeShowsItsText() throws Exception {
		File path = version5("VIEW");
		start();
		assertEquals("6", prefs.getString("lastDbVersion", null));
		assertTrue(prefs.getBoolean("dbInstalled6", false));
		SQLiteDatabase db = SQLiteDatabase.openDatabase(path.getPath(), null, 0);
		// The join proves the new columns exist in both qSurahContent and the translation view,
		// with one row for each of the four ayahs.
		try (Cursor c = db.rawQuery("SELECT footnotesShahWaliullahDehlavi, T.surahContentShahWaliullahDehlavi FROM qSurahContent JOIN qSurahTranslation T USING (_id)", null)) {
			assertEquals(4, c.getCount());
		}
		db.close();

		prefs.edit().putString("displayMode", "shah").putString("transColumn", "surahContentShahWaliullahDehlavi").commit();
		Activity surah = Robolectric.buildActivity(DisplaySurah.class, new Intent(app, DisplaySurah.class).putExtra("surahID", 112)).setup().get();
		ListView list = surah.findViewById(R.id.ayah_list);
		assertEquals(5, list.getCount());
		for (int i = 1; i <= 4; i++)
			assertEquals("ترجمه نمونه شاه ولی الله", ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.surahDisplayTextTrans)).getText().toString());
	}

	@Test
	public void failingUpgradeLineRollsBackAndTheNextStartTriesAgain() throws Exception {
		File path = version5("TABLE");
		start();
		// After the failed step the preference is still 5 and no new column is left behind, so the
		// upgrade is all or nothing.
		assertEquals("5", prefs.getString("lastDbVersion", null));
		assertFalse(prefs.getBoolean("dbInstalled6", false));
		SQLiteDatabase db = SQLiteDatabase.openDatabase(path.getPath(), null, 0);
		try (Cursor c = db.rawQuery("SELECT * FROM qSurahContent", null)) {
			assertEquals(-1, c.getColumnIndex("surahContentShahWaliullahDehlavi"));
		}
		// Turning the table into a view removes the cause of the failure, so the second start can
		// finish the upgrade.
		db.execSQL("DROP TABLE qSurahTranslation");
		db.execSQL("CREATE VIEW qSurahTranslation AS SELECT _id, surahContentEnglish AS English, surahContentNew FROM qSurahContent");
		db.close();
		start();
		assertEquals("6", prefs.getString("lastDbVersion", null));
		assertTrue(prefs.getBoolean("dbInstalled6", false));
	}

	@Test
	public void continuousViewShowsArabicAndNumbersForEveryTranslationColumn() throws Exception {
		SQLiteDatabase db = TestSupport.installDatabase(app);
		String expected = "";
		try (Cursor c = db.rawQuery("SELECT surahContentArabic, ayahID FROM qSurahContent WHERE surahID=112 ORDER BY _id", null)) {
			while (c.moveToNext())
				expected += c.getString(0) + c.getInt(1);
		}
		// Ending in 4, the last ayah number, also shows that the query found surah 112.
		assertTrue(expected.endsWith("4"));
		// null keeps whatever transColumn holds at first, and "English" is the alias of the
		// translation view's column.
		for (String col : new String[] { null, "surahContentShahWaliullahDehlavi", "English", "surahContentEnglish" }) {
			if (col != null)
				prefs.edit().putString("transColumn", col).commit();
			Activity a = Robolectric.buildActivity(DisplaySurahContinuous.class, new Intent(app, DisplaySurahContinuous.class).putExtra("surahID", 112)).setup().get();
			// The column name is the failure message, so a failure names the column that caused
			// it.
			assertEquals(col, expected, ((TextView) a.findViewById(R.id.surahDisplayTextArabic)).getText().toString());
			a.onBackPressed();
			assertTrue(a.isFinishing());
		}
	}
}
