/** Stand-in for the Flexion SDK's billing service (not the real SDK): the calls FlexionUtils makes; each answers through its callback. */
package com.flexionmobile.sdk.billing;

import android.app.Activity;

import java.util.List;

public interface FlexionBillingServiceAsync {
    void isBillingSupported(ItemType itemType, OnQueryBillingSupportedCallback callback);

    void launchPurchaseFlow(Activity activity, String itemId, ItemType itemType, String developerPayload,
            OnPurchaseFinishedCallback callback);

    void getPurchases(ItemType itemType, List<String> itemIds, OnQueryGetPurchasesFinishedCallback callback);

    void getItemDetails(ItemType itemType, List<String> itemIds, OnQueryItemDetailsFinishedCallback callback);

    void consumePurchase(String purchaseToken, OnConsumeFinishedCallback callback);
}
