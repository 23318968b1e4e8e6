/** Stand-in for the Kochava SDK's Tracker (not the real SDK): configure checks and logs the configuration; nothing is sent anywhere. */
package com.kochava.base;

import android.content.Context;
import android.util.Log;

public final class Tracker {
    private Tracker() {
    }

    public static void configure(Configuration configuration) {
        if (configuration.appGuid == null || configuration.appGuid.isEmpty()) {
            throw new IllegalArgumentException("Kochava needs an app GUID");
        }
        Log.d("Kochava", "stand-in configured for " + configuration.appGuid + ", log level " + configuration.logLevel);
    }

    public static class Configuration {
        final Context context;
        String appGuid;
        int logLevel;

        public Configuration(Context context) {
            this.context = context;
        }

        public Configuration setAppGuid(String appGuid) {
            this.appGuid = appGuid;
            return this;
        }

        public Configuration setLogLevel(int logLevel) {
            this.logLevel = logLevel;
            return this;
        }
    }
}
