/*
 * Tests the translation update and DownloadManager against stubs/android, which a local server
 * process started once for the class serves over HTTP. Each update test starts SplashScreen as a
 * later start. It fetches the version file, then the translation, then asks for
 * TranslationUpdateService, which the test runs itself because Robolectric only records started
 * services. The version saved in LOG_FILE_NAME, the latest toast and the rows of qSurahContent
 * show how far the update went.
 */
package com.garvalix.ipersian;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.garvalix.ipersian.util.DownloadManager;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The translation update and DownloadManager against the translation server's stand-in in stubs/, served on this machine. */
@RunWith(RobolectricTestRunner.class)
public class TranslationUpdateTest {
	static final File STUBS = new File(System.getProperty("user.dir"), "stubs/android");
	static Process server;
	static String base;
	Application app;

	@BeforeClass
	public static void serve() throws Exception {
		int port;
		// Port 0 lets the system choose a free port; the socket is closed so the server can bind
		// it.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		server = new ProcessBuilder("python3", "-m", "http.server", "" + port, "--bind", "127.0.0.1",
				"--directory", STUBS.getParent()).redirectOutput(ProcessBuilder.Redirect.DISCARD)
				.redirectError(ProcessBuilder.Redirect.DISCARD).start();
		base = "http://127.0.0.1:" + port + "/android/";
		// Tries to connect every 100 ms until the server accepts, rethrowing the last error after
		// 102 failed tries, about 10 s.
		for (int i = 0;; i++) {
			try (Socket s = new Socket("127.0.0.1", port)) {
				break;
			} catch (Exception e) {
				if (i > 100) throw e;
				Thread.sleep(100);
			}
		}
	}

	@AfterClass
	public static void stop() {
		if (server != null)
			server.destroy();
	}

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		StaticInfo.VERSION_FILE_URL = base + "version.txt";
		StaticInfo.TRANSLATE_FILE_URL = base + "fa.nasafi.txt";
	}

	private String saved() {
		// Any failure, a missing file included, reads as the empty string, meaning no version
		// saved.
		try (InputStream in = app.openFileInput(StaticInfo.LOG_FILE_NAME)) {
			return new String(in.readAllBytes(), "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	private static String[] row(SQLiteDatabase db, int id) {
		try (Cursor c = db.rawQuery("SELECT surahContentEnglish, surahContentEnglishPlain, footnotes FROM qSurahContent WHERE _id=" + id, null)) {
			c.moveToFirst();
			return new String[] { c.getString(0), c.getString(1), c.getString(2) };
		}
	}

	@Test
	public void startDownloadsNewTranslationIntoDatabaseThenFindsNoUpdate() throws Exception {
		SQLiteDatabase db = TestSupport.installDatabase(app);
		// Read before the update: the update must rewrite rows 1 to 7 and leave row 8 as it was.
		String[] row8 = row(db, 8);
		laterStart();
		TestSupport.waitFor(() -> shadowOf(app).peekNextStartedService() != null);
		Intent intent = shadowOf(app).getNextStartedService();
		assertEquals(TranslationUpdateService.class.getName(), intent.getComponent().getClassName());
		Robolectric.buildService(TranslationUpdateService.class, intent).create().startCommand(0, 1);
		// The first line of version.txt is what the service must save and what the toast must show
		// in parentheses.
		String date = Files.readAllLines(STUBS.toPath().resolve("version.txt")).get(0);
		TestSupport.waitFor(() -> saved().equals(date) && ("" + ShadowToast.getTextOfLatestToast()).contains("(" + date + ")"));

		List<String> lines = Files.readAllLines(STUBS.toPath().resolve("fa.nasafi.txt"));
		for (int i = 1; i <= 7; i++) {
			// The stored English text is the served line with its [[(...)]] note replaced by {1},
			// e.g. "a [[(b)]] c" becomes "a {1} c"; the plain column also drops U+064E to U+0652.
			String line = lines.get(i - 1).replaceAll("\\[\\[\\(.*\\)\\]\\]", "{1}");
			String[] r = row(db, i);
			assertEquals(line, r[0]);
			assertEquals(line.replaceAll("[\u064E-\u0652]", ""), r[1]);
		}
		String foot = lines.get(0).replaceAll(".*\\[\\[\\((.*)\\)\\]\\].*", "$1");
		assertEquals("{1}- " + foot, row(db, 1)[2].trim());
		assertArrayEquals(row8, row(db, 8));

		// A second start with this version saved must toast noupdate and start no service.
		Robolectric.buildActivity(SplashScreen.class).setup();
		String noUpdate = app.getString(R.string.noupdate);
		TestSupport.waitFor(() -> noUpdate.equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(app).getNextStartedService());
	}

	/** Starts the app as after its first start, with the database installed. */
	private void laterStart() {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("dbInstalled6", true)
				.putString("lastDbVersion", "6").putBoolean("prefClear0", true).commit();
		Robolectric.buildActivity(SplashScreen.class).setup();
	}

	@Test
	public void fileNotServedOrUnreadableStartsOrRecordsNoUpdate() throws Exception {
		TestSupport.installDatabase(app);
		// With the version file not served, the checking toast stays last and nothing is started.
		StaticInfo.VERSION_FILE_URL = base + "missing.txt";
		laterStart();
		idleTwoSeconds();
		assertEquals(app.getString(R.string.checkingfortranslationupdate), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedService());

		StaticInfo.VERSION_FILE_URL = base + "version.txt";
		// With the version served but the translation missing, updating starts, yet no service is
		// requested.
		StaticInfo.TRANSLATE_FILE_URL = base + "missing.txt";
		Robolectric.buildActivity(SplashScreen.class).setup();
		idleTwoSeconds();
		assertEquals(app.getString(R.string.startupdating), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedService());

		// the service with no downloaded translation file to read
		Robolectric.buildService(TranslationUpdateService.class).create().get().onHandleIntent(new Intent());
		assertEquals("", saved());
	}

	private static void idleTwoSeconds() throws InterruptedException {
		// A fixed 2 s of sleeping and idling, with no early exit, because these checks assert that
		// something did not happen.
		for (int i = 0; i < 20; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void downloadManagerWritesServedBytesAndCancelsOnUnknownHost() throws Exception {
		// Never executed; it is passed so the test can see whether DownloadManager cancels it.
		AsyncTask<URL, Integer, Void> task = new AsyncTask<URL, Integer, Void>() {
			@Override
			protected Void doInBackground(URL... urls) {
				return null;
			}
		};
		File file = new File(app.getFilesDir(), "v.txt");
		DownloadManager dm = new DownloadManager(app, task);
		assertTrue(dm.downloadFromUrl(base + "version.txt", file));
		assertArrayEquals(Files.readAllBytes(STUBS.toPath().resolve("version.txt")), Files.readAllBytes(file.toPath()));
		// A missing file returns false and leaves the task alone, while an unknown host returns
		// false and cancels it.
		assertFalse(dm.downloadFromUrl(base + "missing.txt", file));
		assertFalse(task.isCancelled());
		assertFalse(dm.downloadFromUrl("http://no-such-host.invalid/x", new File(app.getFilesDir(), "x")));
		assertTrue(task.isCancelled());
	}
}
