/**
 * Stand-in for Google Play in-app billing (not the real library): the calls GoogleBillingV3Pay
 * makes; each answers through its listener with a billing response code.
 */
package com.android.vending.billing;

import android.app.Activity;

import java.util.List;
import java.util.Map;

public interface PlayBillingService {
    int OK = 0, USER_CANCELED = 1, ITEM_UNAVAILABLE = 4, DEVELOPER_ERROR = 5, ITEM_NOT_OWNED = 8;

    interface PricesListener {
        /** prices: each known product id with its price as shown, e.g. "$0.99". */
        void onPrices(int responseCode, Map<String, String> prices);
    }

    interface PurchaseListener {
        /** On OK, purchaseData is the purchase's JSON and signature its Base64 SHA1withRSA signature. */
        void onPurchaseFinished(int responseCode, String purchaseData, String signature);
    }

    interface ConsumeListener {
        void onConsumed(int responseCode);
    }

    void getPrices(List<String> productIds, PricesListener listener);

    void launchPurchaseFlow(Activity activity, String productId, String developerPayload, PurchaseListener listener);

    void consume(String purchaseToken, ConsumeListener listener);
}
