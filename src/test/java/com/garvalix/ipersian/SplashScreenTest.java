/*
 * Runs SplashScreen with no active network along its two start paths, and runs a database copy
 * that fails partway. On the first start it copies the database, removes displayMode, posts one
 * notification and then opens MainMenu. A later start, with the install flags already set, skips
 * the copy and leaves early on a touch. The next screen opens after background work, so
 * waitForNextActivity polls through TestSupport.waitFor.
 */
package com.garvalix.ipersian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import com.garvalix.ipersian.util.DatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

	private Application app;
	private SharedPreferences prefs;

	@Before
	public void offline() {
		app = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// A null active network is how the first test gets the nointernetconnection toast.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	private Intent waitForNextActivity(SplashScreen splash) throws InterruptedException {
		// A one-element array lets the lambda keep the intent it polled.
		Intent[] next = new Intent[1];
		TestSupport.waitFor(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
		return next[0];
	}

	@Test
	public void firstStartInstallsTheDatabaseOfflineAndOpensTheMainMenu() throws Exception {
		// Written before the first start so the test can see it removed.
		prefs.edit().putString("displayMode", "arabic").commit();
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();

		assertEquals(View.VISIBLE, splash.findViewById(R.id.spalsh_screen_progress_layout).getVisibility());
		assertEquals(app.getString(R.string.nointernetconnection), ShadowToast.getTextOfLatestToast());
		assertEquals(MainMenu.class.getName(), waitForNextActivity(splash).getComponent().getClassName());
		Cursor counts = new DatabaseHelper(app).getWritableDatabase().rawQuery(
				"SELECT (SELECT COUNT(*) FROM qSurah), (SELECT COUNT(*) FROM qSurahContent)", null);
		counts.moveToFirst();
		assertEquals(114, counts.getInt(0));
		assertEquals(6236, counts.getInt(1));
		// The install flags come only from a finished copy; the failing-copy test checks that
		// lastDbVersion stays at its default.
		assertTrue(prefs.getBoolean("dbInstalled6", false));
		assertEquals("6", prefs.getString("lastDbVersion", "0"));
		// preferences of an earlier version are cleared once
		assertFalse(prefs.contains("displayMode"));
		assertTrue(prefs.getBoolean("prefClear0", false));
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(notifications).getAllNotifications().size());
	}

	@Test
	public void laterStartSkipsTheInstallAndATouchEndsTheWait() throws Exception {
		TestSupport.installDatabase(app);
		prefs.edit().putBoolean("dbInstalled6", true).putBoolean("prefClear0", true)
				.putString("displayMode", "arabic").commit();
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();

		assertEquals(View.GONE, splash.findViewById(R.id.spalsh_screen_progress_layout).getVisibility());
		long now = SystemClock.uptimeMillis();
		splash.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
		long started = System.currentTimeMillis();
		assertEquals(MainMenu.class.getName(), waitForNextActivity(splash).getComponent().getClassName());
		// Wall-clock time from the touch, including waitFor's 50 ms polls, must stay under 2500
		// ms.
		assertTrue(System.currentTimeMillis() - started < 2500);
		assertTrue(splash.isFinishing());
		// With prefClear0 already set, displayMode survives.
		assertEquals("arabic", prefs.getString("displayMode", null));
	}

	@Test
	public void copyFailingPartwayRecordsNoVersion() {
		// Only constructed, without setup(), which is enough to create the inner InstallDatabase.
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).get();
		SplashScreen.InstallDatabase failing = splash.new InstallDatabase() {
			@Override
			public void doProgress(int value) {
				throw new IllegalStateException("no space left on device");
			}
		};
		// The helper reports copy progress through the given task, so the throwing doProgress ends
		// createDataBase with that exception.
		DatabaseHelper helper = new DatabaseHelper(app, failing, new PreferencesWrapper(app));
		assertThrows(IllegalStateException.class, helper::createDataBase);
		assertEquals("0", prefs.getString("lastDbVersion", "0"));
	}
}
