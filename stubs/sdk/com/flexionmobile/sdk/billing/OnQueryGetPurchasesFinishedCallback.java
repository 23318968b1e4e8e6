/** Stand-in for the Flexion SDK's OnQueryGetPurchasesFinishedCallback (not the real SDK). */
package com.flexionmobile.sdk.billing;

import java.util.Map;

public interface OnQueryGetPurchasesFinishedCallback {
    void onError(BillingError billingError);

    void onSuccess(ItemType itemType, Map<String, Purchase> purchases);
}
