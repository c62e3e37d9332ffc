/*
 * Two shared helpers: installDatabase unzips the bundled database to the path DatabaseHelper
 * opens, and waitFor polls a condition while draining the main looper.
 */
package com.garvalix.ipersian;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.garvalix.ipersian.util.DatabaseHelper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipInputStream;

/** Shared test steps: the bundled database in place, and waiting for background work. */
final class TestSupport {

	private TestSupport() {
	}

	/** Puts the bundled database where DatabaseHelper opens it, as the first start does. */
	static SQLiteDatabase installDatabase(Context context) throws IOException {
		File target = context.getDatabasePath("iandroidquran_database");
		target.getParentFile().mkdirs();
		try (ZipInputStream zip = new ZipInputStream(context.getResources().openRawResource(R.raw.db))) {
			// Only the first zip entry is copied; getNextEntry puts the stream at its data.
			zip.getNextEntry();
			// Replacing lets every test start from the bundled file.
			Files.copy(zip, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		return new DatabaseHelper(context).getWritableDatabase();
	}

	/** Runs the main looper until the condition holds, for up to 20 s of background work. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// 400 rounds of 50 ms give about 20 s, plus idling time.
		for (int i = 0; i < 400; i++) {
			if (condition.getAsBoolean())
				return;
			Thread.sleep(50);
			// Idling runs work posted to the main thread, such as results from background tasks.
			shadowOf(Looper.getMainLooper()).idle();
		}
		throw new AssertionError("condition not met in time");
	}
}
