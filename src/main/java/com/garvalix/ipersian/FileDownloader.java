/*
 * Downloads a URL to a text file on external storage in the background, then picks the next step
 * on the main thread. For the version file, onPostExecute compares its first line with the version
 * kept in the app's private log file and, if they differ or no log exists, starts a second
 * FileDownloader for the translation file. For any other file it starts TranslationUpdateService.
 * A failed download skips both steps.
 */
package com.garvalix.ipersian;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class FileDownloader extends AsyncTask<Void, Void, Void> {
	private Context context;
	private String url;
	private String filename;
	/**
	 * Set only after the whole body was copied; stays false on any IO error, which makes
	 * onPostExecute return at once.
	 */
	private boolean downloaded;

	public FileDownloader(Context mContext, String url, String name){
		this.context = mContext;
		this.filename = name;
	    this.url = url;	
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if(filename.equals(StaticInfo.VERSION_FILE_NAME)){
			Toast.makeText(context, R.string.checkingfortranslationupdate, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected Void doInBackground(Void... params) {
		try{
			URL url_obj = new URL(url);
			HttpURLConnection  urlConnection = (HttpURLConnection) url_obj.openConnection();
			// If the directory cannot be created, opening the output file below throws IOException
			// and downloaded stays false.
			File fileDirectory = new File(Environment.getExternalStorageDirectory(), "Quran iPersian");
			if(!fileDirectory.exists()){
				fileDirectory.mkdir();
			}
			// checkVersion rebuilds this same path, with the .txt suffix, to read the version
			// file.
			File file = new File(fileDirectory, filename + ".txt");
			try (InputStream inputStream = urlConnection.getInputStream();
					FileOutputStream fileOutput = new FileOutputStream(file)) {
				byte[] buffer = new byte[1024];
				int bufferLength = 0; 
				// Copies in 1024-byte chunks until read reports end of stream.
				while ( (bufferLength = inputStream.read(buffer)) > 0 ){
					fileOutput.write(buffer, 0, bufferLength);
				}
			} finally {
				urlConnection.disconnect();
			}
			downloaded = true;
		}catch(MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void v) {
		super.onPostExecute(v);
		if(!downloaded){
			return;
		}
		if(filename.equals(StaticInfo.VERSION_FILE_NAME)){
			checkVersion();
		}else{
			Intent intent = new Intent(context, TranslationUpdateService.class);
			context.startService(intent);	
		}
	}
		
	/**
	 * Reads the app-private log file byte by byte, each byte as one char, and returns null if it
	 * is missing or unreadable.
	 */
	private String loadLogFile(Context cont){
		StringBuffer fileContent = new StringBuffer("");
		int ch;
		String s;
		try {
			FileInputStream fis = cont.getApplicationContext().openFileInput(StaticInfo.LOG_FILE_NAME); 
			while( (ch = fis.read()) != -1)
				fileContent.append((char)ch);
			s = new String(fileContent);
			fis.close();
			return s;
		} catch (IOException e) {
			return null;
		}
	}
	
	/**
	 * The version file is deleted after its first line is read, so each check downloads it again.
	 * A null current version, as when no log file exists, always counts as new and triggers the
	 * translation download, whose completion starts TranslationUpdateService.
	 */
	private void checkVersion(){
		String currentVersion = loadLogFile(context);
		try {
			File versionFile = new File(Environment.getExternalStorageDirectory(), "Quran iPersian/" + StaticInfo.VERSION_FILE_NAME + ".txt");
			BufferedReader br = new BufferedReader(new FileReader(versionFile));
			String newVersion = br.readLine();
			br.close();
			versionFile.delete();
			if(currentVersion != null && currentVersion.equals(newVersion)){
				Toast.makeText(context, R.string.noupdate, Toast.LENGTH_SHORT).show();	
			}else{
				StaticInfo.server_translation_Date = newVersion;
				FileDownloader downloadTranslation = new FileDownloader(context, StaticInfo.TRANSLATE_FILE_URL, StaticInfo.TRANSLATION_FILE_NAME);
				downloadTranslation.execute();
				Toast.makeText(context, R.string.startupdating, Toast.LENGTH_SHORT).show();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
