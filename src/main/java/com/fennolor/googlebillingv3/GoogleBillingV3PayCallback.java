package com.fennolor.googlebillingv3;

import com.fennolor.googlebillingv3.util.Purchase;

import java.util.List;

/**
 * Told of purchases whose signature is valid; the SDK has the server check them and answers
 * through callback, after which they are consumed.
 */
public interface GoogleBillingV3PayCallback {
	void onPaySuccess(List<Purchase> purchaseList, ServerValidateCallback callback);
}
