/**
 * Stand-in for the Bugly SDK's CrashReport (not the real SDK): putUserData keeps the key/value pairs
 * in memory, where a crash report would carry them; getUserData reads them back (for tests).
 */
package com.tencent.bugly.crashreport;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class CrashReport {
    private static final Map<String, String> USER_DATA = new HashMap<String, String>();

    private CrashReport() {
    }

    public static void putUserData(Context context, String key, String value) {
        synchronized (USER_DATA) {
            USER_DATA.put(key, value);
        }
    }

    /** The value last put under key, or null. */
    public static String getUserData(String key) {
        synchronized (USER_DATA) {
            return USER_DATA.get(key);
        }
    }
}
