/*
 * Asks the system ConnectivityManager for the active network and answers true only when one exists
 * and reports itself connected, so having no network gives false.
 */
package com.garvalix.ipersian;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether Android reports a connected network.
 */
public class ConnectionDetector {

	private Context context;

	public ConnectionDetector(Context mContext) {
		this.context = mContext;
	}

	public boolean isConnectingToInternet() {
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
