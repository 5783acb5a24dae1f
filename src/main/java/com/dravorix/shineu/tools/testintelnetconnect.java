/*
 * Reads the active network from ConnectivityManager; a missing service or no active network counts
 * as offline, and noticeNetworkAvailable turns that answer into a toast.
 */
package com.dravorix.shineu.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state checks.
 */
public class testintelnetconnect {
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo gives null when no network is active.
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Tells the user to check the network settings when there is no connection.
	 */
	public static void noticeNetworkAvailable(Context context) {
		if (!isNetworkAvailable(context)) {
			ShowToast.shortToast(context, "网络连接不可用，请检查网络设置");
		}
	}
}
