/** Stand-in for the Adjust SDK's OnEventTrackingFailedListener (not the real SDK). */
package com.adjust.sdk;

public interface OnEventTrackingFailedListener {
    void onFinishedEventTrackingFailed(AdjustEventFailure eventFailureResponseData);
}
