package com.fennolor.sharesdk;

public interface ZLThirdSDKLoginCallback {
	/**
	 * userid and token of the platform's account; extra is the platform's own description.
	 */
	void onSuccess(String userid, String token, String extra, String msg);

	void onFailed(String msg);

	void onCancel();
}
