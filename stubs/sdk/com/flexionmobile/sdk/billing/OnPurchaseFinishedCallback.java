/** Stand-in for the Flexion SDK's OnPurchaseFinishedCallback (not the real SDK). */
package com.flexionmobile.sdk.billing;

public interface OnPurchaseFinishedCallback {
    void onError(BillingError billingError);

    void onSuccess(Purchase purchase);

    void onPending(Purchase purchase);

    void onUserCanceled();
}
