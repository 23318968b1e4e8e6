package com.fennolor.sdk.http;

/**
 * The game's listener: a status code from ZLSDKStatusCode and its data.
 */
public interface ZLCallbackListener {
	void onResponse(int code, String info);
}
