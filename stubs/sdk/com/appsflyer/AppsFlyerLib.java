/**
 * Stand-in for the AppsFlyer SDK's AppsFlyerLib (not the real SDK): it keeps the dev key given to
 * init and logs startTracking; nothing is sent anywhere, so the conversion listener is never called.
 */
package com.appsflyer;

import android.app.Application;
import android.util.Log;

public class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    private String devKey;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public synchronized void init(String key, AppsFlyerConversionListener listener) {
        devKey = key;
    }

    public synchronized void startTracking(Application application) {
        if (devKey == null || devKey.isEmpty()) {
            Log.e("AppsFlyer", "startTracking before init: nothing tracked");
            return;
        }
        Log.d("AppsFlyer", "stand-in tracking " + application.getPackageName() + " with dev key " + devKey);
    }
}
