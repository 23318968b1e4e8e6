/** Stand-in for the Flexion SDK's OnQueryBillingSupportedCallback (not the real SDK). */
package com.flexionmobile.sdk.billing;

public interface OnQueryBillingSupportedCallback {
    void onError(BillingError billingError);

    void onSuccess(ItemType itemType);
}
