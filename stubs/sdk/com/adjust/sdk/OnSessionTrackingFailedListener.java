/** Stand-in for the Adjust SDK's OnSessionTrackingFailedListener (not the real SDK). */
package com.adjust.sdk;

public interface OnSessionTrackingFailedListener {
    void onFinishedSessionTrackingFailed(AdjustSessionFailure sessionFailureResponseData);
}
