package com.garvalix.ipersian.util;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;

import org.apache.http.util.ByteArrayBuffer;

/**
 * Downloads a URL into a file and tells whether it did. The task is kept only so it can be
 * cancelled when the host cannot be resolved.
 */
public class DownloadManager {

	private Context mContext;
	private AsyncTask<URL, Integer, Void> mAsynTask;

	public DownloadManager(Context context, AsyncTask<URL, Integer, Void> asynTask) {
		mContext = context;
		mAsynTask = asynTask;
	}

	public boolean downloadFromUrl(String fromLink, File file) {
		try {
			URL url = new URL(fromLink);
			/* Open a connection to that URL. */
			URLConnection ucon = url.openConnection();

			/*
			 * Define InputStreams to read from the URLConnection.
			 */
			InputStream is = ucon.getInputStream();
			BufferedInputStream bis = new BufferedInputStream(is);

			/*
			 * Read bytes to the Buffer until there is nothing more to read(-1).
			 */

			ByteArrayBuffer baf = new ByteArrayBuffer(50);
			int current = 0;
			try {
				while ((current = bis.read()) != -1) {
					baf.append((byte) current);
				}
			} finally {
				bis.close();
			}
			/* Write the bytes read to the file. */

			FileOutputStream fos = new FileOutputStream(file);
			try {
				fos.write(baf.toByteArray());
			} finally {
				fos.close();
			}
			return true;

		} catch (SocketException c) {
			// Errors are logged, not rethrown, and make the call return false. Only
			// UnknownHostException cancels the task.
			Log.e("Network unreachable", "Error: " + c);
		} catch (UnknownHostException u) {
			Log.e("DownloadManager", "Error: " + u);
			Log.e("Cancel", "" + mAsynTask.cancel(true));
		} catch (FileNotFoundException f) {
			Log.e("DownloadManager", "Error: " + f);
		} catch (MalformedURLException m) {
			Log.e("DownloadManager", "Error: " + m);
		} catch (IOException e) {

			Log.e("DownloadManager", "Error: " + e);
		}
		return false;
	}

}
