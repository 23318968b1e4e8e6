/** Stand-in for the Adjust SDK's OnDeeplinkResponseListener (not the real SDK). */
package com.adjust.sdk;

import android.net.Uri;

public interface OnDeeplinkResponseListener {
    boolean launchReceivedDeeplink(Uri deeplink);
}
