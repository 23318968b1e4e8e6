package com.fennolor.googlebillingv3;

import java.util.Map;

/**
 * The game's listener for FennoLorSDK.getProductPrice.
 */
public interface GoogleBillingV3GetPriceCallback {
	/**
	 * prices maps each known product id to its formatted price, e.g. "$0.99".
	 */
	void onSuccess(Map<String, String> prices);

	/**
	 * responseCode is Google Play billing's response code.
	 */
	void onFailed(int responseCode);
}
