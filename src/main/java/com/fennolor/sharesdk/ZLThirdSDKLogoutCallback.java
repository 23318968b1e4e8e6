/*
 * Result of an adapter's logout: success or failure, each with a message.
 */
package com.fennolor.sharesdk;

public interface ZLThirdSDKLogoutCallback {
	void onSuccess(String msg);

	void onFailed(String msg);
}
