/*
 * Answers whether the device is online, either on the active network or on one transport type. All
 * three public checks share getManager and the same null-tolerant test on NetworkInfo.
 */
package com.evvadex.d9000.net;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Connectivity checks through ConnectivityManager. Each returns false when there is no manager.
 */
public class NetWorkCheck {

	public static boolean isWifiConnected(Activity activity) {
		return isTypeConnected(activity, ConnectivityManager.TYPE_WIFI);
	}

	public static boolean isMobileConnected(Activity activity) {
		return isTypeConnected(activity, ConnectivityManager.TYPE_MOBILE);
	}

	/**
	 * True when the active network is connected.
	 */
	public static boolean isNetworkConnected(Activity activity) {
		ConnectivityManager cm = getManager(activity);
		if (cm == null)
			return false;
		NetworkInfo info = cm.getActiveNetworkInfo();
		// With no active network the info is null, so the result is false.
		return info != null && info.isConnected();
	}

	private static boolean isTypeConnected(Activity activity, int type) {
		ConnectivityManager cm = getManager(activity);
		if (cm == null)
			return false;
		// A null NetworkInfo, as for a transport type the device lacks, reads as not connected.
		NetworkInfo info = cm.getNetworkInfo(type);
		return info != null && info.isConnected();
	}

	private static ConnectivityManager getManager(Activity activity) {
		return (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
	}
}
