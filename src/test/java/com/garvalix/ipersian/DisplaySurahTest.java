/*
 * Opens DisplaySurah on the installed database for a surah, optionally scrolled to an ayah, and
 * checks its list against qSurahContent, where position 0 is the surah header and position n shows
 * ayah n. The tests drive long presses, taps, the tool-bar menus, the font bar, the options menu
 * and recitation broadcasts. They then compare rows, preferences, the clipboard, toasts and
 * started intents with what the queries return. Helpers open the screen and idle the main looper,
 * lay out the window so list rows exist, and read single database rows.
 */
package com.garvalix.ipersian;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.*;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class DisplaySurahTest {

	/**
	 * FN names the view that the assertions read the footnote column from.
	 */
	private static final int AR = R.id.surahDisplayTextArabic, TR = R.id.surahDisplayTextTrans, FN = R.id.surahDisplayTextPhonetic;
	private SQLiteDatabase db;
	private Context app;
	private SharedPreferences prefs;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Each test gets a fresh database, which tearDown closes.
		db = TestSupport.installDatabase(app);
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
	}

	@After
	public void tearDown() {
		db.close();
	}

	@Test
	public void opensSurahWithHeaderAndOneRowPerAyahInNewMode() {
		ListView l = list(open(2, 5));
		View header = l.getAdapter().getView(0, null, l);
		// The header shows the surah's surahNameChar followed by a backslash.
		assertEquals(q("SELECT surahNameChar FROM qSurah WHERE surahID=2")[0] + "\\", text(header, R.id.surahNameDisplay));
		assertEquals(View.VISIBLE, header.findViewById(R.id.SurahBismallah).getVisibility());
		// The list has one row more than the ayah count, for the header.
		assertEquals(Integer.parseInt(q("SELECT count(*) FROM qSurahContent WHERE surahID=2")[0]) + 1, l.getCount());
		// Opening at ayah 5 puts position 5, which is ayah 5, at the top.
		assertEquals(5, l.getFirstVisiblePosition());
		// With no mode set, the row shows the surahContentNew translation and the footnotesNew
		// footnote.
		assertRow(l.getAdapter().getView(3, null, l), 3, "surahContentNew", "footnotesNew");
		// Surahs 1 and 9 show no separate bismillah in the header.
		for (int s : new int[] {1, 9}) {
			ListView other = list(open(s, -1));
			assertEquals(View.GONE, other.getAdapter().getView(0, null, other).findViewById(R.id.SurahBismallah).getVisibility());
		}
	}

	@Test
	public void longPressTogglesBookmark() {
		View r = row(open(2, -1), 3);
		String sql = "SELECT bookmark, timestamp FROM qSurahContent WHERE surahID=2 AND ayahID=3";
		assertTrue(r.performLongClick());
		assertEquals("1", q(sql)[0]);
		// The timestamp is the bookmark time in milliseconds, so it must lie within a minute of
		// now.
		assertTrue(Math.abs(System.currentTimeMillis() - Long.parseLong(q(sql)[1])) < 60000);
		assertEquals(View.VISIBLE, r.findViewById(R.id.ayahBookmark).getVisibility());
		assertTrue(r.performLongClick());
		// A second long press clears the flag and empties the timestamp again.
		assertArrayEquals(new String[] {"0", ""}, q(sql));
		assertEquals(View.GONE, r.findViewById(R.id.ayahBookmark).getVisibility());
	}

	@Test
	public void tapCopiesAyahAndSetsRecitationStart() {
		DisplaySurah a = open(2, -1);
		ListView l = list(a);
		assertTrue(l.performItemClick(row(a, 4), 4, l.getItemIdAtPosition(4)));
		String[] v = ayah(4, "surahContentNew", "footnotesNew");
		ClipboardManager cm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		// The clipboard holds the Arabic, the translation and the footnote, one per line.
		assertEquals(v[0] + "\n" + v[1] + "\n" + v[2], cm.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("Ayah is copied", ShadowToast.getTextOfLatestToast());
		// The tapped ayah, 2:4, becomes the stored start of recitation.
		assertEquals(2, prefs.getInt("recitationSurahNumber", 0));
		assertEquals(4, prefs.getInt("recitationAyahNumber", 0));
	}

	@Test
	public void translationMenuSwitchesDisplayMode() throws Exception {
		DisplaySurah a = open(2, -1);
		ListView l = list(a);
		ToggleButton trans = a.findViewById(R.id.tools_lang_list), font = a.findViewById(R.id.tools_font_size);
		// The translation list is found by the tag it was given, and its menu is its parent.
		ListView tl = a.getWindow().getDecorView().findViewWithTag("transList");
		// The font menu wraps the bar's own layout, so it is the bar's grandparent.
		View transMenu = (View) tl.getParent(), fontMenu = (View) a.findViewById(R.id.seekBarPrefBar).getParent().getParent();
		assertEquals(4, tl.getCount());
		trans.performClick();
		assertEquals(View.VISIBLE, transMenu.getVisibility());
		// Opening the font menu closes the translation menu and unchecks its toggle.
		font.performClick();
		assertFalse(trans.isChecked());
		assertEquals(View.GONE, transMenu.getVisibility());
		assertEquals(View.VISIBLE, fontMenu.getVisibility());
		// Each entry holds the list index, the stored displayMode, the stored transColumn and the
		// footnote column shown; the Arabic-only mode has no footnote column.
		String[][] modes = {{"0", "arabic", "English"}, {"1", "trans", "surahContentEnglish", "footnotes"},
				{"3", "shah", "surahContentShahWaliullahDehlavi", "footnotesShahWaliullahDehlavi"},
				{"2", "New", "surahContentNew", "footnotesNew"}};
		for (String[] m : modes) {
			int i = Integer.parseInt(m[0]);
			trans.performClick();
			ListAdapter old = l.getAdapter();
			tl.performItemClick(tl.getAdapter().getView(i, null, tl), i, i);
			// The list is rebuilt after the click rather than during it, so the test waits until a
			// different adapter is set.
			TestSupport.waitFor(() -> l.getAdapter() != old);
			assertFalse(trans.isChecked());
			assertEquals(m[1], prefs.getString("displayMode", null));
			assertEquals(m[2], prefs.getString("transColumn", null));
			if (i > 0)
				assertRow(row(a, 2), 2, m[2], m[3]);
			else {
				// Arabic-only mode shows the Arabic and an empty translation.
				assertEquals(ayah(2)[0], text(row(a, 2), AR));
				assertEquals("", text(row(a, 2), TR));
			}
		}
	}

	@Test
	public void fontSizeBarStoresSizeAndRedrawsRows() throws Exception {
		DisplaySurah a = open(2, -1);
		ListView l = list(a);
		((ToggleButton) a.findViewById(R.id.tools_font_size)).performClick();
		SeekBar bar = a.findViewById(R.id.seekBarPrefBar);
		// Progress 28 plus the minimum of 12 stores 40 at once, before the finger is lifted.
		bar.setProgress(40 - 12);
		assertEquals(40, prefs.getInt("surahFontSize", 0));
		ListAdapter old = l.getAdapter();
		// Lifting the finger is what rebuilds the list with the new size.
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		TestSupport.waitFor(() -> l.getAdapter() != old);
		View r = row(a, 1);
		// At size 40 the test expects the translation 6 sp and the footnote 7 sp smaller than the
		// Arabic.
		int[][] sizes = {{AR, 40}, {TR, 34}, {FN, 33}};
		for (int[] s : sizes)
			assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, s[1], app.getResources().getDisplayMetrics()),
					((TextView) r.findViewById(s[0])).getTextSize(), 0.01);
	}

	@Test
	public void recitersAndAudioMenusOpenTheirScreens() {
		// A nonzero start value shows that choosing audio item 0 really stores 0.
		prefs.edit().putInt("audioListSelectedItem", 3).commit();
		DisplaySurah a = open(2, -1);
		View root = a.getWindow().getDecorView();
		ListView rl = root.findViewWithTag("recitationList"), al = root.findViewWithTag("audioList");
		// Reciter item 1 is stored, and the test expects this choice to start SearchQuran.
		rl.performItemClick(rl.getAdapter().getView(1, null, rl), 1, 1);
		assertEquals(1, prefs.getInt("recitationListSelectedItem", 0));
		assertEquals(SearchQuran.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		al.performItemClick(al.getAdapter().getView(0, null, al), 0, 0);
		Intent browser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http", browser.getData().getScheme());
		assertEquals(0, prefs.getInt("audioListSelectedItem", -1));
	}

	@Test
	public void optionsMenuOpensScreensAndBackFinishes() {
		DisplaySurah a = open(2, -1);
		ShadowActivity sa = shadowOf(a);
		int[] items = {R.id.pref, R.id.search, R.id.about};
		Class<?>[] screens = {Preferences.class, SearchQuran.class, AboutUs.class};
		for (int i = 0; i < items.length; i++) {
			assertTrue(sa.clickMenuItem(items[i]));
			assertEquals(screens[i].getName(), sa.getNextStartedActivity().getComponent().getClassName());
		}
		assertTrue(sa.clickMenuItem(R.id.share));
		Intent chooser = sa.getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/plain", share.getType());
		a.onBackPressed();
		assertTrue(a.isFinishing());
	}

	@Test
	public void recitationReceiverStopsAndShowsCurrentAyah() {
		DisplaySurah a = open(2, -1);
		ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
		// With a running service of this name, gaining focus shows the audio bar in place of the
		// tools bar.
		service.service = new ComponentName("com.iandroid.quran", "com.iandroid.quran.recitation.RecitationService");
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(service));
		a.onWindowFocusChanged(true);
		View tools = a.findViewById(R.id.tools_bar), audio = a.findViewById(R.id.audio_bar);
		assertEquals(View.GONE, tools.getVisibility());
		assertEquals(View.VISIBLE, audio.getVisibility());
		broadcast("stopRecitation");
		assertEquals(View.VISIBLE, tools.getVisibility());
		assertEquals(View.GONE, audio.getVisibility());
		prefs.edit().putInt("recitationSurahNumber", 2).putInt("recitationAyahNumber", 7).commit();
		broadcast("displayCurrentAyah");
		// Runs the main looper 250 ms ahead so that delayed posted work happens.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
		ListView l = list(a);
		assertEquals(7, l.getFirstVisiblePosition());
		// Ayah 7 is at the top, its row is marked selected, and no toast is shown.
		assertTrue(l.getChildAt(0).isSelected());
		assertNull(ShadowToast.getLatestToast());
		// A stored surah other than the one shown brings the no-match toast instead.
		prefs.edit().putInt("recitationSurahNumber", 3).commit();
		broadcast("displayCurrentAyah");
		assertEquals(app.getString(R.string.recitationCurrentSurahNoMatch),
				text(ShadowToast.getLatestToast().getView(), R.id.custom_toast_message));
	}

	@Test
	public void reshapingShowsPresentationForms() {
		prefs.edit().putBoolean("arabicReshaber", true).commit();
		ListView l = list(open(2, -1));
		String shown = text(l.getAdapter().getView(2, null, l), AR);
		assertNotEquals(ayah(2)[0], shown);
		// Shaped text must contain Arabic Presentation Forms-B characters and none of the basic
		// letters U+0621 to U+064A.
		assertTrue(shown.chars().anyMatch(c -> c >= 0xFE70 && c <= 0xFEFF));
		assertTrue(shown.chars().noneMatch(c -> c >= 0x0621 && c <= 0x064A));
	}

	private Intent intent(int surah, int ayah) {
		Intent i = new Intent(app, DisplaySurah.class).putExtra("surahID", surah).putExtra("activity", "home");
		// Only a positive ayah adds ayahID, so -1 opens the surah with no ayah to scroll to.
		return ayah > 0 ? i.putExtra("ayahID", ayah) : i;
	}

	private DisplaySurah open(int surah, int ayah) {
		DisplaySurah a = Robolectric.buildActivity(DisplaySurah.class, intent(surah, ayah)).setup().get();
		// Runs the work the activity posted to the main looper during setup.
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	private void broadcast(String control) {
		app.sendBroadcast(new Intent(app, DisplaySurah.RecitationReceiver.class).putExtra("recitationControl", control));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static ListView list(Activity a) {
		return a.findViewById(R.id.ayah_list);
	}

	/** The laid-out row of list position pos (= ayah pos). */
	private static View row(Activity a, int pos) {
		View d = a.getWindow().getDecorView();
		// Measuring and laying out the window at 1080 by 1920 makes the ListView create its
		// visible rows.
		d.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1920, MeasureSpec.EXACTLY));
		d.layout(0, 0, 1080, 1920);
		ListView l = list(a);
		// Child indexes count from the first visible row, so a position off screen gives null.
		return l.getChildAt(pos - l.getFirstVisiblePosition());
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private String[] q(String sql) {
		try (Cursor c = db.rawQuery(sql, null)) {
			// Only the first row is read, so the query must return at least one row.
			c.moveToFirst();
			String[] v = new String[c.getColumnCount()];
			for (int i = 0; i < v.length; i++)
				v[i] = c.getString(i);
			return v;
		}
	}

	/** Arabic and the given columns of ayah n of surah 2. */
	private String[] ayah(int n, String... cols) {
		// For example, ayah(4, "surahContentNew") selects surahContentArabic and surahContentNew
		// for ayah 2:4.
		return q("SELECT surahContentArabic" + (cols.length > 0 ? ", " + String.join(", ", cols) : "")
				+ " FROM qSurahContent WHERE surahID=2 AND ayahID=" + n);
	}

	private void assertRow(View r, int n, String trans, String foot) {
		String[] v = ayah(n, trans, foot);
		assertEquals("" + n, text(r, R.id.surahDisplayID));
		assertArrayEquals(v, new String[] {text(r, AR), text(r, TR), text(r, FN)});
	}
}
