/*
 * Runs the app's start on the JVM and prints what each screen, toast and progress change shows. A
 * loop sleeps 50 ms and idles the main looper. It then builds any activity the application was
 * asked to start and runs any requested service, so each pass moves the flow on by at most one
 * screen and one service.
 */
package com.garvalix.ipersian;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The start, not a test: Robolectric stands in for the device and runs the launcher SplashScreen;
 * this class does the host's part (it opens the activities and runs the services the app starts)
 * and prints what a person would see, until the main menu shows and the app is quiet.
 * mvn -B test -Dtest=Start [-Dserver=http://127.0.0.1:8000/] points the translation check at a
 * server (see stubs/README.md).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	/**
	 * Toasts already printed, compared with shownToastCount to spot a new one.
	 */
	private int toasts;

	@Test
	public void run() throws Exception {
		String server = System.getProperty("server");
		if (server != null) {
			// The property is used as a prefix with relative paths appended, so it needs its
			// trailing slash.
			StaticInfo.VERSION_FILE_URL = server + "android/version.txt";
			StaticInfo.TRANSLATE_FILE_URL = server + "android/fa.nasafi.txt";
		}
		Application app = RuntimeEnvironment.getApplication();
		Activity screen = show(Robolectric.buildActivity(SplashScreen.class).setup().get());
		String progress = "";
		long lastEvent = System.currentTimeMillis();
		// There is no upper bound: the loop ends only when MainMenu is current and lastEvent is
		// 3000 ms old, and each toast, screen or service resets that clock.
		while (!(screen instanceof MainMenu) || System.currentTimeMillis() - lastEvent < 3000) {
			if (printNewToast())
				lastEvent = System.currentTimeMillis();
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			TextView percent = (TextView) screen.findViewById(R.id.splash_screen_progress_percentage);
			// Screens without the view give null; a line is printed only when the text changes.
			if (percent != null && !progress.equals(percent.getText().toString())) {
				progress = percent.getText().toString();
				System.out.println("Installing the database: " + progress);
			}
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null) {
				// The new screen is built with the started intent, so it sees its extras.
				screen = show(Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get());
				lastEvent = System.currentTimeMillis();
			}
			Intent service = shadowOf(app).getNextStartedService();
			if (service != null) {
				System.out.println("Service: " + service.getComponent().getShortClassName());
				// Every requested service is run as TranslationUpdateService with start id 1.
				Robolectric.buildService(TranslationUpdateService.class, service).create().startCommand(0, 1);
				lastEvent = System.currentTimeMillis();
			}
		}
	}

	private boolean printNewToast() {
		if (toasts == ShadowToast.shownToastCount())
			return false;
		toasts = ShadowToast.shownToastCount();
		Toast toast = ShadowToast.getLatestToast();
		// A custom toast view carries its text in custom_toast_message; otherwise the plain toast
		// text is printed.
		TextView message = toast.getView() == null ? null : (TextView) toast.getView().findViewById(R.id.custom_toast_message);
		System.out.println("Toast: " + (message != null ? message.getText() : ShadowToast.getTextOfLatestToast()));
		return true;
	}

	private static Activity show(Activity screen) {
		System.out.println("Screen: " + screen.getClass().getSimpleName());
		if (screen instanceof MainMenu) {
			for (int id : new int[] {R.id.browsebysurah_button, R.id.bookmarks_button, R.id.search_button, R.id.preferences_button})
				System.out.println("  [" + ((TextView) screen.findViewById(id)).getText() + "]");
		}
		return screen;
	}
}
