/** Stand-in for the Adjust SDK's entry point (not the real SDK): it checks and logs the configuration; nothing is sent anywhere. */
package com.adjust.sdk;

import android.util.Log;

public final class Adjust {
    private Adjust() {
    }

    public static void onCreate(AdjustConfig config) {
        if (config == null || config.appToken == null || config.appToken.isEmpty()) {
            throw new IllegalArgumentException("Adjust needs a config with an app token");
        }
        Log.d("Adjust", "stand-in started for app token " + config.appToken + " in " + config.environment);
    }
}
