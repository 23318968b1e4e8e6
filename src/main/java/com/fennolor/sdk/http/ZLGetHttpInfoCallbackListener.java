package com.fennolor.sdk.http;

/**
 * Called once the information a request waited for (such as the signature) has arrived.
 */
public interface ZLGetHttpInfoCallbackListener {
	void onResponse();
}
