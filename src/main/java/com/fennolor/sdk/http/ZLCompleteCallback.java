/*
 * Reports that an operation has finished, with isOK telling whether it succeeded.
 */
package com.fennolor.sdk.http;

public interface ZLCompleteCallback {
	void onComplete(boolean isOK);
}
