/** Stand-in for the Flexion SDK's OnQueryItemDetailsFinishedCallback (not the real SDK). */
package com.flexionmobile.sdk.billing;

import java.util.Map;

public interface OnQueryItemDetailsFinishedCallback {
    void onError(BillingError billingError);

    void onSuccess(ItemType itemType, Map<String, Item> items);
}
