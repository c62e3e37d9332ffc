package com.garvalix.ipersian.util;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.garvalix.ipersian.PreferencesWrapper;
import com.garvalix.ipersian.R;
import com.garvalix.ipersian.SplashScreen;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Installs the bundled database by unzipping a raw resource into the app's databases folder, and
 * runs SQL upgrade scripts. The SQLiteOpenHelper hooks are empty; the installed version is tracked
 * in preferences instead.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	// The Android's default system path of your application database.
	private static String DB_PATH = "/data/data/com.garvalix.ipersian/databases/";
	private static String DB_NAME = "iandroidquran_database";
	private SQLiteDatabase myDataBase;
	public static int progress = 0;
	/**
	 * Used both as the helper's schema version and in the preference key "dbInstalled" +
	 * dbVersion, for example "dbInstalled6".
	 */
	public static int dbVersion = 6; // NOTE: CHANGE THIS WHEN UPGRADING DB
										// VERSION
	private final Context myContext;
	private SQLiteDatabase db;
	protected PreferencesWrapper pref;
	protected SplashScreen.InstallDatabase asynTask;

	/**
	 * Constructor Takes and keeps a reference of the passed context in order to
	 * access to the application assets and resources.
	 * 
	 * @param context
	 */
	public DatabaseHelper(Context context) {

		super(context, DB_NAME, null, dbVersion);
		this.myContext = context;
		pref = new PreferencesWrapper(context);

	}

	/**
	 * Leaves pref and asynTask null, so createDataBase and the copy and upgrade paths throw
	 * NullPointerException with this instance.
	 */
	public DatabaseHelper(Context context, int i) {

		super(context, DB_NAME, null, dbVersion);
		this.myContext = context;

	}

	public DatabaseHelper(Context context, SplashScreen.InstallDatabase asyn,
			PreferencesWrapper p) {

		super(context, DB_NAME, null, dbVersion);
		this.myContext = context;
		asynTask = asyn;
		pref = p;
		DB_PATH = context.getDatabasePath(DB_NAME).getParent() + "/";

	}

	/**
	 * Creates an empty database on the system and rewrites it with your own
	 * database.
	 * */
	public void createDataBase() throws IOException, SQLiteException {
		// Opening for writing first makes the helper create the databases folder and file before
		// the raw copy writes over it.
		this.db = this.getWritableDatabase();
		checkDatabaseVersion();

	}

	/**
	 * Creates an writable database only for update translation
	 * */
	public void initiateUpdateTranslation() {
		this.db = this.getWritableDatabase();

	}

	/**
	 * update translation only
	 */
	public void updateTranslation(String strLine) {
		db.execSQL(strLine);
	}

	/**
	 * Check for existing DB version
	 */

	private void checkDatabaseVersion() throws IOException {
		// The default "0" means no version was recorded, which triggers a full copy. Otherwise the
		// upgrade runs only while the flag for the current version is false.
		String lastDbVersion = pref.getPrefObj()
				.getString("lastDbVersion", "0");
		boolean dbStatus = pref.getPrefObj().getBoolean("dbInstalled"
				+ dbVersion, false);

		if (lastDbVersion.equals("0")) {
			// first install or version is empty previously for some reason
			onCreate();
		} else if (!dbStatus) {
			// The stored version is passed along but not used; the 5-to-6 script always runs.
			onUpgrade(lastDbVersion);
		}

		// Written after either path. A failed copy or upgrade throws first, so its version is not
		// recorded.
		pref.setStringPref("lastDbVersion", "" + dbVersion);

	}

	/**
	 * Check if the database already exist to avoid re-copying the file every
	 * time you open the application.
	 * 
	 * @return true if it exists, false if it doesn't
	 */
	private boolean checkDataBase() {

		boolean dbExists = false;

		try {
			String myPath = DB_PATH + DB_NAME;
			File database = new File(myPath);

			dbExists = database.exists();
		} catch (SQLiteException e) {

			// database does't exist yet.

		}

		return dbExists;
	}

	/**
	 * Opens the database
	 */
	public void openDataBase() throws SQLException {

		// Open the database
		String myPath = DB_PATH + DB_NAME;

		db = SQLiteDatabase.openDatabase(myPath, null,
				SQLiteDatabase.NO_LOCALIZED_COLLATORS);

	}

	/**
	 * Copies your database from the compressed raw resource to the just created
	 * empty database in the system folder, from where it can be accessed and
	 * handled. This is done by transferring bytestream.
	 * */
	public void onCreate() throws IOException {

		// open local file (compressed)

		InputStream is = myContext.getResources().openRawResource(R.raw.db);
		ZipInputStream myInput = new ZipInputStream(
				new BufferedInputStream(is));
		OutputStream myOutput = null;

		try {
			// unzip file
			ZipEntry ze;

			// Every entry is written to the same path, so only the last entry's bytes remain.
			while ((ze = myInput.getNextEntry()) != null) {

				// path of the uncompressed file used to open the database

				String outFileName = DB_PATH + DB_NAME;

				myOutput = new FileOutputStream(outFileName);

				// transfer bytes to the output file

				byte[] buffer = new byte[1024 * 1024];
				int length;
				// progress is a static counter shared by all helpers and is never reset here. It
				// rises once per chunk of up to 1 MB, and upgrade lines continue from that count.
				while ((length = myInput.read(buffer)) > 0) {
					myOutput.write(buffer, 0, length);

					// update AsynTask
					asynTask.doProgress(progress++);
				}

				// Close the output stream
				myOutput.flush();
				myOutput.close();

			}
		} catch (Throwable e) {
			// Any failure, including one from the progress callback, is logged and rethrown.
			Log.e("Exceptiona", "" + e);
			e.printStackTrace();
			throw e;
		} finally {
			if (myOutput != null)
				myOutput.close();
			myInput.close();
			is.close();
		}

	}

	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	public void onUpgrade(String dbVersionPref) throws IOException {

		upgradeContentFrom5To6();

	}

	private void upgradeContentFrom5To6() throws IOException {
		// UPDATE PART 1 (Normal update)
		insertSqlFromFile(db, R.raw.upgrade_from5_to_6);
		// END

	}

	private void insertSqlFromFile(SQLiteDatabase db, int file) throws IOException {
		InputStream ina = myContext.getResources().openRawResource(file);
		DataInputStream in = new DataInputStream(ina);

		BufferedReader br = new BufferedReader(new InputStreamReader(in));
		db.beginTransaction();
		try {
			String strLine;

			// Each line runs as one complete statement, so a statement cannot span lines. The
			// first failing line stops the script, which is then rolled back whole and rethrown.
			while ((strLine = br.readLine()) != null) {
				db.execSQL(strLine);

				// Update ASYN (progress)
				int value = progress++;
				asynTask.doProgress(value);
				Log.e("a", "" + value);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			db.endTransaction();
			in.close();
		}
	}

}
