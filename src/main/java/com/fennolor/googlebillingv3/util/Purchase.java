package com.fennolor.googlebillingv3.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Google Play purchase: its signed JSON, the signature, and the fields read from the JSON.
 */
public class Purchase {
	private final String originalJson;
	private final String signature;
	private final String developerPayload;
	private final String purchaseToken;

	public Purchase(String originalJson, String signature) throws JSONException {
		this.originalJson = originalJson;
		this.signature = signature;
		JSONObject json = new JSONObject(originalJson);
		developerPayload = json.optString("developerPayload");
		purchaseToken = json.optString("purchaseToken");
	}

	/**
	 * The SDK's bill id, given to the purchase flow as its payload.
	 */
	public String getDeveloperPayload() {
		return developerPayload;
	}

	public String getOriginalJson() {
		return originalJson;
	}

	public String getSignature() {
		return signature;
	}

	public String getPurchaseToken() {
		return purchaseToken;
	}
}
