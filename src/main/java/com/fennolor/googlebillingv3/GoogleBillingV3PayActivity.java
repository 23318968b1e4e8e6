package com.fennolor.googlebillingv3;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.PlayBilling;
import com.android.vending.billing.PlayBillingService;
import com.fennolor.googlebillingv3.util.Purchase;
import com.fennolor.sdk.util.LogUtil;

import java.util.Collections;

/**
 * The screen (with no UI of its own) that GoogleBillingV3Pay.pay starts for result: it runs Google
 * Play's purchase flow, hands a purchase whose signature verifies to the pay callback, consumes it
 * once the server has accepted it, and finishes with GoogleBillingV3Pay.RESULT_CODE and the extras
 * google_pay_result_code (1 paid, -4 cancelled, 0 failed) and google_pay_response_code (the
 * billing response code).
 */
public class GoogleBillingV3PayActivity extends Activity {
	private PlayBillingService billing;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final String publicKey = getIntent().getStringExtra("public_key");
		billing = PlayBilling.connect(this);
		billing.launchPurchaseFlow(this, getIntent().getStringExtra("product_id"),
				getIntent().getStringExtra("extra_info"), new PlayBillingService.PurchaseListener() {
			@Override
			public void onPurchaseFinished(int responseCode, String purchaseData, String signature) {
				if (responseCode != PlayBillingService.OK) {
					end(responseCode == PlayBillingService.USER_CANCELED ? -4 : 0, responseCode);
					return;
				}
				final Purchase purchase;
				try {
					if (!GoogleBillingV3Pay.verifyPurchase(publicKey, purchaseData, signature)) {
						throw new SecurityException("the purchase signature does not verify");
					}
					purchase = new Purchase(purchaseData, signature);
				} catch (Exception e) {
					LogUtil.LogE("GoogleBillingV3Pay purchase refused", e);
					end(0, responseCode);
					return;
				}
				GoogleBillingV3Pay.getInstance().payCallback.onPaySuccess(Collections.singletonList(purchase),
						new ServerValidateCallback() {
					@Override
					public void onComplete() {
						billing.consume(purchase.getPurchaseToken(), new PlayBillingService.ConsumeListener() {
							@Override
							public void onConsumed(int code) {
								LogUtil.LogI("GoogleBillingV3Pay consumed: " + code);
								end(1, PlayBillingService.OK);
							}
						});
					}

					@Override
					public void onError() {
						end(0, PlayBillingService.OK);
					}
				});
			}
		});
	}

	private void end(int result, int response) {
		setResult(GoogleBillingV3Pay.RESULT_CODE, new Intent().putExtra("google_pay_result_code", result)
				.putExtra("google_pay_response_code", response));
		finish();
	}
}
