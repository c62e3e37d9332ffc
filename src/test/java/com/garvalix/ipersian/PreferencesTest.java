/*
 * Checks the preference screen reached from the main menu and that changing an entry changes what
 * HomeActivity and DisplaySurah draw. Each test copies the bundled database into place, opens the
 * screen through the preferences button and changes a preference. Only then does it build the
 * reading screen fresh, so the value must be read when that screen is created. Expected text comes
 * straight from the tables through the db handle.
 */
package com.garvalix.ipersian;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

	/**
	 * Set in open(), so source() and the tests' own queries work only after open() has run.
	 */
	private SQLiteDatabase db;

	/** Opens the screen as the main menu's preferences button does. */
	private Preferences open() throws Exception {
		db = TestSupport.installDatabase(RuntimeEnvironment.getApplication());
		MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
		menu.findViewById(R.id.preferences_button).performClick();
		Intent started = shadowOf(menu).getNextStartedActivity();
		assertEquals(Preferences.class.getName(), started.getComponent().getClassName());
		// Building Preferences with the recorded intent gives it the same extras the button put on
		// it.
		return Robolectric.buildActivity(Preferences.class, started).setup().get();
	}

	/** The Arabic text view of ayah 2 of surah 1 as DisplaySurah shows it. */
	private TextView ayah() {
		DisplaySurah reader = Robolectric.buildActivity(DisplaySurah.class, new Intent(RuntimeEnvironment.getApplication(),
				DisplaySurah.class).putExtra("surahID", 1).putExtra("activity", "home")).setup().get();
		return HomeActivityTest.row(reader.findViewById(R.id.ayah_list), 2).findViewById(R.id.surahDisplayTextArabic);
	}

	private String source() {
		return DatabaseUtils.stringForQuery(db, "SELECT surahContentArabic FROM qSurahContent WHERE surahID = 1 AND ayahID = 2", null);
	}

	@Test
	public void opensFromMainMenuWithEveryEntry() throws Exception {
		Preferences screen = open();
		// The key doubles as the failure message, so a missing entry names itself.
		for (String key : ("titleLang surahFontTypeArabic surahFontTypeLatin ArabicTextColor farsiTextColor footnoteTextColor"
				+ " prefVowelizationDisplay prefVowelizationColor prefVowelizationColorType arabicReshaber lockOreintation"
				+ " hideNotification").split(" "))
			assertNotNull(key, screen.findPreference(key));
	}

	@Test
	public void phoneticTitleLangShowsPhoneticNames() throws Exception {
		((ListPreference) open().findPreference("titleLang")).setValue("Phonetic");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Setting titleLang to Phonetic must make the home list show the surahNamePhonetic column.
		assertEquals(DatabaseUtils.stringForQuery(db, "SELECT surahNamePhonetic FROM qSurah WHERE _id = 36", null),
				HomeActivityTest.text(HomeActivityTest.row(home.findViewById(R.id.surahList), 35), R.id.surahTitle));
	}

	@Test
	public void vowelsOffStripsTheMarks() throws Exception {
		((CheckBoxPreference) open().findPreference("prefVowelizationDisplay")).setChecked(false);
		String shown = ayah().getText().toString();
		// Guards the check below: the source ayah must hold U+064E, U+064F or U+0650, or stripping
		// nothing would pass.
		assertTrue(source().matches(".*[\u064e\u064f\u0650].*"));
		// The display must drop every character from U+064B to U+0652 and the tilde, and nothing
		// else.
		assertEquals(source().replaceAll("[\u064b-\u0652~]", ""), shown);
	}

	@Test
	public void vowelColourColoursTheMarks() throws Exception {
		Preferences screen = open();
		((CheckBoxPreference) screen.findPreference("prefVowelizationColor")).setChecked(true);
		((ListPreference) screen.findPreference("prefVowelizationColorType")).setValue("#008000");
		Spanned shown = (Spanned) ayah().getText();
		// Colouring keeps every character, so the text equals the source and only spans are added.
		assertEquals(source(), shown.toString());
		ForegroundColorSpan[] spans = shown.getSpans(0, shown.length(), ForegroundColorSpan.class);
		assertTrue(spans.length > 0);
		for (ForegroundColorSpan span : spans) {
			// The list value #008000 becomes the ARGB int 0xFF008000 with full alpha, and each
			// span must cover only mark characters, so a span reaching into a letter fails.
			assertEquals(0xFF008000, span.getForegroundColor());
			assertTrue(shown.subSequence(shown.getSpanStart(span), shown.getSpanEnd(span)).toString().matches("[\u064b-\u0652~]+"));
		}
	}

	@Test
	public void arabicTextColourColoursTheAyah() throws Exception {
		((ListPreference) open().findPreference("ArabicTextColor")).setValue("Red");
		assertEquals(Color.RED, ayah().getCurrentTextColor());
	}
}
