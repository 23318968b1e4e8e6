/** Stand-in for the AppsFlyer SDK's AppsFlyerConversionListener (not the real SDK). */
package com.appsflyer;

import java.util.Map;

public interface AppsFlyerConversionListener {
    void onInstallConversionDataLoaded(Map<String, String> conversionData);

    void onInstallConversionFailure(String errorMessage);

    void onAppOpenAttribution(Map<String, String> conversionData);

    void onAttributionFailure(String errorMessage);
}
