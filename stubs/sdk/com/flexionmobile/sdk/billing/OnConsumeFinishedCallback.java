/** Stand-in for the Flexion SDK's OnConsumeFinishedCallback (not the real SDK). */
package com.flexionmobile.sdk.billing;

public interface OnConsumeFinishedCallback {
    void onError(BillingError billingError);

    void onSuccess();
}
