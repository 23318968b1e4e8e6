/*
 * Builds the update-check request from the app id, the local signature, the device id and the
 * installed version code. It then posts the request on the UI thread to the current server URL
 * plus /api/check_game_update, and CheckUpdateResponse handles the reply.
 */
package com.fennolor.sdk.plugin;

import android.app.Activity;

import com.fennolor.sdk.constant.HttpConstant;
import com.fennolor.sdk.http.HttpUtil;
import com.fennolor.sdk.http.ZLCallbackListener;
import com.fennolor.sdk.util.LogUtil;
import com.fennolor.sdk.util.StringUtil;

import java.util.Hashtable;

/**
 * Asks the account server for the game's newest version; CheckUpdateResponse offers the download.
 */
public class ZLSDKUpdateMgr {
	private static final String TAG = ZLSDKUpdateMgr.class.getSimpleName();

	public static void checkGameUpdate(final Activity activity, ZLCallbackListener listener) {
		// Stays 0 if the package info can't be read, so the request still goes out, with version
		// "0".
		int versionCode = 0;
		try {
			versionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			LogUtil.LogE(TAG + " version code error", e);
		}
		final Hashtable<String, String> paramTable = StringUtil.ofTable(
				"appid", HttpConstant.getZlAppId(),
				"sig", FennoLorSDK.getLocalSignature(),
				"device_uuid", FennoLorSDK.getDeviceId(),
				"version", String.valueOf(versionCode));
		final CheckUpdateResponse response = new CheckUpdateResponse(activity, versionCode, listener);
		activity.runOnUiThread(new Runnable() {
			public void run() {
				// The server URL is read only when this Runnable runs, so a changeNextUrl before
				// then changes the target.
				HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() + "/api/check_game_update", paramTable, response);
			}
		});
	}
}
