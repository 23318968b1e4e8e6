/**
 * Stand-in for the Facebook SDK's FacebookSdk (not the real SDK): sdkInitialize needs the
 * application id set before it, marks the SDK initialized and calls back right away.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static String applicationId;
    private static volatile boolean initialized;

    private FacebookSdk() {
    }

    public interface InitializeCallback {
        void onInitialized();
    }

    public static synchronized void setApplicationId(String id) {
        applicationId = id;
    }

    public static void sdkInitialize(Context context, InitializeCallback callback) {
        synchronized (FacebookSdk.class) {
            if (applicationId == null || applicationId.isEmpty()) {
                throw new FacebookException("A Facebook application id must be set before sdkInitialize");
            }
            initialized = true;
        }
        if (callback != null) {
            callback.onInitialized();
        }
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
