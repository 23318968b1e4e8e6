package com.fennolor.googlebillingv3;

import android.app.Activity;

import java.util.Set;

/**
 * Google Play in-app billing for the SDK's pay.
 */
public class GoogleBillingV3Pay {
	private static GoogleBillingV3Pay instance = null;

	public static synchronized GoogleBillingV3Pay getInstance() {
		if (instance == null) {
			instance = new GoogleBillingV3Pay();
		}
		return instance;
	}

	public void pay(Activity activity, String productId, String publicKey, String extraInfo,
			GoogleBillingV3PayCallback callback) {
	}

	public void getProductsPrice(Activity activity, Set<String> productIds, GoogleBillingV3GetPriceCallback callback) {
	}
}
