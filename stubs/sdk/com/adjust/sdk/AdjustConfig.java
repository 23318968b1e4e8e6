/** Stand-in for the Adjust SDK's AdjustConfig (not the real SDK): holds what the application classes set. */
package com.adjust.sdk;

import android.content.Context;

public class AdjustConfig {
    public static final String ENVIRONMENT_SANDBOX = "sandbox";
    public static final String ENVIRONMENT_PRODUCTION = "production";

    final Context context;
    final String appToken;
    final String environment;
    LogLevel logLevel;
    boolean sendInBackground;
    OnAttributionChangedListener onAttributionChangedListener;
    OnEventTrackingSucceededListener onEventTrackingSucceededListener;
    OnEventTrackingFailedListener onEventTrackingFailedListener;
    OnSessionTrackingSucceededListener onSessionTrackingSucceededListener;
    OnSessionTrackingFailedListener onSessionTrackingFailedListener;
    OnDeeplinkResponseListener onDeeplinkResponseListener;

    /**
     * Stores its arguments unchecked, whereas the real AdjustConfig checks the app token and
     * environment. Here, only Adjust.onCreate rejects a missing or empty token.
     */
    public AdjustConfig(Context context, String appToken, String environment) {
        this.context = context;
        this.appToken = appToken;
        this.environment = environment;
    }

    public void setLogLevel(LogLevel logLevel) {
        this.logLevel = logLevel;
    }

    public void setSendInBackground(boolean sendInBackground) {
        this.sendInBackground = sendInBackground;
    }

    public void setOnAttributionChangedListener(OnAttributionChangedListener listener) {
        onAttributionChangedListener = listener;
    }

    public void setOnEventTrackingSucceededListener(OnEventTrackingSucceededListener listener) {
        onEventTrackingSucceededListener = listener;
    }

    public void setOnEventTrackingFailedListener(OnEventTrackingFailedListener listener) {
        onEventTrackingFailedListener = listener;
    }

    public void setOnSessionTrackingSucceededListener(OnSessionTrackingSucceededListener listener) {
        onSessionTrackingSucceededListener = listener;
    }

    public void setOnSessionTrackingFailedListener(OnSessionTrackingFailedListener listener) {
        onSessionTrackingFailedListener = listener;
    }

    public void setOnDeeplinkResponseListener(OnDeeplinkResponseListener listener) {
        onDeeplinkResponseListener = listener;
    }
}
