package com.fennolor.sdk.core.util;

import com.fennolor.sdk.plugin.FennoLorSDK;

/**
 * Tagged logging for the core helpers; like com.fennolor.sdk.util.LogUtil it is silent unless
 * FennoLorSDK.isDebug().
 */
final class LogUtil {
	static void i(String tag, String msg) {
		if (FennoLorSDK.isDebug()) {
			android.util.Log.i(tag, msg);
		}
	}

	static void e(String tag, String msg) {
		if (FennoLorSDK.isDebug()) {
			android.util.Log.e(tag, msg);
		}
	}
}
