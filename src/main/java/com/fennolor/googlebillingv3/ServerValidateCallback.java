package com.fennolor.googlebillingv3;

/**
 * The account server's answer to a purchase check: accepted, or refused.
 */
public interface ServerValidateCallback {
	void onComplete();

	void onError();
}
