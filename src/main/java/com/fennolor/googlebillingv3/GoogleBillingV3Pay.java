package com.fennolor.googlebillingv3;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;

import com.android.vending.billing.PlayBilling;
import com.android.vending.billing.PlayBillingService;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

/**
 * Google Play in-app billing for the SDK's pay.
 */
public class GoogleBillingV3Pay {
	/** pay starts GoogleBillingV3PayActivity with REQUEST_CODE; it finishes with RESULT_CODE. */
	public static final int REQUEST_CODE = 1009, RESULT_CODE = 1010;
	private static GoogleBillingV3Pay instance = null;
	GoogleBillingV3PayCallback payCallback;

	public static synchronized GoogleBillingV3Pay getInstance() {
		if (instance == null) {
			instance = new GoogleBillingV3Pay();
		}
		return instance;
	}

	/**
	 * Buys productId with extraInfo (the bill id) as the purchase's payload; the game's activity gets
	 * the outcome in onActivityResult (see GoogleBillingV3PayActivity).
	 */
	public void pay(Activity activity, String productId, String publicKey, String extraInfo,
			GoogleBillingV3PayCallback callback) {
		payCallback = callback;
		activity.startActivityForResult(new Intent(activity, GoogleBillingV3PayActivity.class)
				.putExtra("product_id", productId).putExtra("public_key", publicKey)
				.putExtra("extra_info", extraInfo), REQUEST_CODE);
	}

	public void getProductsPrice(Activity activity, Set<String> productIds, final GoogleBillingV3GetPriceCallback callback) {
		PlayBilling.connect(activity).getPrices(new ArrayList<String>(productIds), new PlayBillingService.PricesListener() {
			@Override
			public void onPrices(int responseCode, Map<String, String> prices) {
				if (responseCode == PlayBillingService.OK) {
					callback.onSuccess(prices);
				} else {
					callback.onFailed(responseCode);
				}
			}
		});
	}

	/** Whether signature (Base64) is signedData's SHA1withRSA signature by publicKey (Base64 X.509). */
	static boolean verifyPurchase(String publicKey, String signedData, String signature) throws Exception {
		Signature verifier = Signature.getInstance("SHA1withRSA");
		verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(
				new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT))));
		verifier.update(signedData.getBytes("UTF-8"));
		return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
	}
}
