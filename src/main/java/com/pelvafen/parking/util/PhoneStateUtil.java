/*
 * Reads device and app facts: the version name and status bar height through BaseApplication's
 * context, and connectivity through the caller's context.
 */
package com.pelvafen.parking.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pelvafen.parking.activity.base.BaseApplication;

public class PhoneStateUtil {

	/** 当前应用的版本名 */
	public static String getAppVersionName() {
		Context context = BaseApplication.getContext();
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// An unknown package gives an empty name rather than null.
			return "";
		}
	}

	/** 状态栏高度(px) */
	public static int getStatusBarHeight() {
		Resources res = BaseApplication.getContext().getResources();
		int id = res.getIdentifier("status_bar_height", "dimen", "android");
		// getIdentifier returns 0 when the platform has no such dimension, which yields height 0.
		return id > 0 ? res.getDimensionPixelSize(id) : 0;
	}

	/** 是否有可用网络 */
	public static boolean hasInternet(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// With no active network getActiveNetworkInfo returns null, read as offline.
		return info != null && info.isConnected();
	}

}
