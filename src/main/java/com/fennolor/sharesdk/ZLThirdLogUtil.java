package com.fennolor.sharesdk;

import android.util.Log;

/**
 * Logging of the third-party adapters, silent unless debug is on.
 */
public class ZLThirdLogUtil {
	private static final String TAG = "ZLThirdSDK";
	private static boolean isDebug = false;

	public static void setIsDebug(boolean debug) {
		isDebug = debug;
	}

	public static void logE(String msg) {
		if (isDebug) {
			Log.e(TAG, msg);
		}
	}

	public static void logI(String msg) {
		if (isDebug) {
			Log.i(TAG, msg);
		}
	}
}
