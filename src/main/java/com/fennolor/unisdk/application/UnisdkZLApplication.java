/*
 * Reads kochavaId, adjustToken, adjustModel and appsFlyerKey from the application's manifest
 * meta-data and starts the matching SDK for each, in the order FennoLor, Adjust, AppsFlyer, all
 * inside onCreate. Each block reads the meta-data again for itself. Lookup or setup failures are
 * logged and shown in a short toast. An absent Adjust or AppsFlyer key is only logged, and that
 * SDK is left off. The Adjust and AppsFlyer listeners only write what they receive to the log.
 */
package com.fennolor.unisdk.application;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEventFailure;
import com.adjust.sdk.AdjustEventSuccess;
import com.adjust.sdk.AdjustSessionFailure;
import com.adjust.sdk.AdjustSessionSuccess;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnAttributionChangedListener;
import com.adjust.sdk.OnDeeplinkResponseListener;
import com.adjust.sdk.OnEventTrackingFailedListener;
import com.adjust.sdk.OnEventTrackingSucceededListener;
import com.adjust.sdk.OnSessionTrackingFailedListener;
import com.adjust.sdk.OnSessionTrackingSucceededListener;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.fennolor.sdk.plugin.FennoLorSDK;

import java.util.Map;

/**
 * Initializes the FennoLor, Adjust and AppsFlyer SDKs in separate try blocks, so a failure in one
 * does not skip the others.
 */
public class UnisdkZLApplication extends Application {
    public void onCreate(){
        super.onCreate();
        /**
         * 获取kochavaId数据
         * kochava ID
         */
        try {
            // If the manifest declares no meta-data, metaData is null and getString throws a
            // NullPointerException, which the catch reports like a missing key.
            ApplicationInfo appinfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            String kochavaId = appinfo.metaData.getString("kochavaId");
            // A missing or empty kochavaId goes through the same log-and-toast path as a failed
            // lookup, and FennoLorSDK is not initialized.
            if (kochavaId == null || TextUtils.isEmpty(kochavaId)) {
                throw new Exception();
            } else {
                //初始化ZuLongSDK
                FennoLorSDK.applicationOnCreate(this,kochavaId, 4);
            }
        } catch (Exception e) {
            Log.e("UnisdkFennoLorApplication","sdk初始化失败，读取kochavaId错误！");
            // The toast uses the application context because this runs in Application.onCreate,
            // before any activity is shown.
            Toast.makeText(getApplicationContext(), "sdk初始化失败，读取kochavaId错误！", Toast.LENGTH_SHORT).show();
        }
        /**
         * 初始化Adjust SDK
         */
        try {
            // Meta-data is read again here, so this block still runs when the FennoLor block
            // failed.
            ApplicationInfo appinfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            String adjustToken = appinfo.metaData.getString("adjustToken");
            String adjustModel = appinfo.metaData.getString("adjustModel");
            // With no token, the whole Adjust setup is skipped, including its listeners, and no
            // toast is shown.
            if (adjustToken == null || TextUtils.isEmpty(adjustToken)) {
                Log.e("UnisdkFennoLorApplication","读取adjustToken错误！不 使用adjust数据上报功能！");
            } else {
                String appToken = adjustToken;
                String environment;
                // matches needs the whole string to equal the pattern. 'sandbox' selects sandbox,
                // while 'Sandbox', 'sandbox1' or a missing value selects production.
                if (adjustModel != null && adjustModel.matches("sandbox")){
                    //测试模式
                    environment = AdjustConfig.ENVIRONMENT_SANDBOX;
                }else{
                    //线上模式
                    environment = AdjustConfig.ENVIRONMENT_PRODUCTION;
                }
                // The config collects the token, the environment and the listeners below. It takes
                // effect only when it is passed to Adjust.onCreate at the end of this block.
                AdjustConfig config = new AdjustConfig(this, appToken, environment);
                // Change the log level.
                config.setLogLevel(LogLevel.VERBOSE);

                // Set attribution callback.
                config.setOnAttributionChangedListener(new OnAttributionChangedListener() {
                    // This listener and the other Adjust listeners log the data they receive and
                    // change no app state.
                    @Override
                    public void onAttributionChanged(AdjustAttribution attribution) {
                        Log.d("UnisdkFennoLorApplication adjust", "Attribution callback called!");
                        Log.d("UnisdkFennoLorApplication adjust", "Attribution: " + attribution.toString());
                    }
                });

                // Set event success callback.
                config.setOnEventTrackingSucceededListener(new OnEventTrackingSucceededListener() {
                    @Override
                    public void onFinishedEventTrackingSucceeded(AdjustEventSuccess eventSuccessResponseData) {
                        Log.d("UnisdkFennoLorApplication adjust", "Event success callback called!");
                        Log.d("UnisdkFennoLorApplication adjust", "Event success data: " + eventSuccessResponseData.toString());
                    }
                });

                // Set event failure callback.
                config.setOnEventTrackingFailedListener(new OnEventTrackingFailedListener() {
                    @Override
                    public void onFinishedEventTrackingFailed(AdjustEventFailure eventFailureResponseData) {
                        Log.d("UnisdkFennoLorApplication adjust", "Event failure callback called!");
                        Log.d("UnisdkFennoLorApplication adjust", "Event failure data: " + eventFailureResponseData.toString());
                    }
                });

                // Set session success callback.
                config.setOnSessionTrackingSucceededListener(new OnSessionTrackingSucceededListener() {
                    @Override
                    public void onFinishedSessionTrackingSucceeded(AdjustSessionSuccess sessionSuccessResponseData) {
                        Log.d("UnisdkFennoLorApplication adjust", "Session success callback called!");
                        Log.d("UnisdkFennoLorApplication adjust", "Session success data: " + sessionSuccessResponseData.toString());
                    }
                });

                // Set session failure callback.
                config.setOnSessionTrackingFailedListener(new OnSessionTrackingFailedListener() {
                    @Override
                    public void onFinishedSessionTrackingFailed(AdjustSessionFailure sessionFailureResponseData) {
                        Log.d("UnisdkFennoLorApplication adjust", "Session failure callback called!");
                        Log.d("UnisdkFennoLorApplication adjust", "Session failure data: " + sessionFailureResponseData.toString());
                    }
                });

                // Set deferred deep link callback.
                config.setOnDeeplinkResponseListener(new OnDeeplinkResponseListener() {
                    @Override
                    public boolean launchReceivedDeeplink(Uri deeplink) {
                        Log.d("UnisdkFennoLorApplication adjust", "Deferred deep link callback called!");
                        Log.d("UnisdkFennoLorApplication adjust", "Deep link URL: " + deeplink);
                        // Returning true lets Adjust open the deferred deep link itself; returning
                        // false would keep it from being launched.
                        return true;
                    }
                });

                // Set background event sending.
                config.setSendInBackground(true);

                // Initialise the Adjust SDK....
                Adjust.onCreate(config);
            }
        } catch (Exception e) {
            // Reached by lookup failures and by any exception thrown while building or applying
            // the Adjust config.
            Log.e("UnisdkFennoLorApplication","sdk初始化失败，读取adjustToken错误！");
            Toast.makeText(getApplicationContext(), "sdk初始化失败，读取adjustToken错误！", Toast.LENGTH_SHORT).show();
        }
        /**
         * 初始化AppsFlyer SDK
         */
        try {
            ApplicationInfo appinfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            String appsFlyerKey = appinfo.metaData.getString("appsFlyerKey");
            // An absent key leaves AppsFlyer uninitialized, and only an error is logged.
            if (appsFlyerKey == null || TextUtils.isEmpty(appsFlyerKey)) {
                Log.e("UnisdkFennoLorApplication","读取appsFlyerKey错误！ 不使用appsFlyer数据上报功能！");
            } else {
                AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
                    public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
                        // Logs each conversion attribute as name = value. An empty map logs
                        // nothing.
                        for (String attrName : conversionData.keySet()) {
                            Log.d("AppsFlyer_4.8.15", "attribute: " + attrName + " = " + conversionData.get(attrName));
                        }
                    }
                    @Override
                    public void onInstallConversionFailure(String errorMessage) {
                        Log.d("AppsFlyer_4.8.15", "error getting conversion data: " + errorMessage);
                    }

                    @Override
                    public void onAppOpenAttribution(Map<String, String> conversionData) {
                        for (String attrName : conversionData.keySet()) {
                            Log.d("AppsFlyer_4.8.15", "attribute: " + attrName + " = " + conversionData.get(attrName));
                        }
                    }

                    @Override
                    public void onAttributionFailure(String errorMessage) {
                        Log.d("AppsFlyer_4.8.15", "error onAttributionFailure : " + errorMessage);
                    }
                };

                // init registers the key and the listener. It runs before startTracking, which
                // begins reporting for this application.
                AppsFlyerLib.getInstance().init(appsFlyerKey, conversionListener);
                AppsFlyerLib.getInstance().startTracking(this);
            }
        } catch (Exception e) {
            // Like the other catches, this one logs and shows a toast, and then onCreate ends
            // because this is the last block.
            Log.e("UnisdkFennoLorApplication","sdk初始化失败，读取appsFlyerKey错误！");
            Toast.makeText(getApplicationContext(), "sdk初始化失败，读取appsFlyerKey错误！", Toast.LENGTH_SHORT).show();
        }
    }
}
