/*
 * Listener for an alert's answer: onSure when confirmed, otherwise onCancel.
 */
package com.fennolor.sdk.http;

public interface ZLAlertCallbackListener {
	void onSure();

	void onCancel();
}
