/*
 * Result of a share: success, failure with a message, or the user's cancel.
 */
package com.fennolor.sharesdk;

public interface ZLThirdSDKShareCallback {
	void onSuccess(String msg);

	void onFailed(String msg);

	void onCancel();
}
