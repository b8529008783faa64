/*
 * Reports whether the device is online; having no active network counts as offline.
 */
package com.renrirex.taxialminuto.util;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionUtil {

	/**
	 * Informa si hay una red conectada.
	 */
	public static boolean isOnline(final ConnectivityManager cm) {
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		return netInfo != null && netInfo.isConnected();
	}
}
