/**
 * Stand-in for the VK SDK's VKSdk (not the real SDK): initialize takes the app id, which must be
 * positive; a share dialog can only be shown after it.
 */
package com.vk.sdk;

import android.content.Context;

public final class VKSdk {
    private static volatile int appId;

    private VKSdk() {
    }

    public static void initialize(Context context, int id) {
        if (id <= 0) {
            throw new IllegalArgumentException("A VK app id must be positive");
        }
        appId = id;
    }

    public static boolean isInitialized() {
        return appId > 0;
    }
}
