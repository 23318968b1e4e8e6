/*
 * Initialises third-party services when the process starts: first ZLThirdParty, then Adjust
 * tracking and Flexion mode, both driven by the app's manifest meta-data. Adjust starts only when
 * "adjustToken" is non-empty, and "adjustModel" picks the sandbox or production environment.
 * Flexion is switched on only when "showType" is exactly "flexion", otherwise it is flagged off.
 * Each service has its own try block, so an Adjust failure is logged and toasted while the Flexion
 * block still runs.
 */
package com.fennolor.sdk.plugin;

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
import com.fennolor.sdk.util.LogUtil;
import com.fennolor.sharesdk.ZLThirdParty;

public class ZLSDKApplication extends Application {

    private static final String TAG = ZLSDKApplication.class.getSimpleName();

    @Override
    public void onCreate() {
        super.onCreate();

        // 初始化第三方
        LogUtil.LogE(TAG + "ZLThirdParty ApplicationOnCreate!");
        // Runs before the meta-data reads, so it is not affected by the exceptions caught below.
        ZLThirdParty.getInstance().ApplicationOnCreate(this);

        // 初始化adjust
        try {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data; the resulting exception
            // lands in the catch below and shows the toast.
            String adjustToken = appInfo.metaData.getString("adjustToken");
            String adjustModel = appInfo.metaData.getString("adjustModel");
            if (adjustToken == null || TextUtils.isEmpty(adjustToken)) {
                LogUtil.LogE(TAG + "读取adjustToken错误！不 使用adjust数据上报功能！");
            } else {
                String environment;
				// matches treats "sandbox" as a regular expression that must cover the whole
				// string, so only exactly "sandbox" selects the sandbox; "Sandbox" or "sandbox1"
				// fall to production.
				if (adjustModel != null && adjustModel.matches("sandbox")) {
					environment = AdjustConfig.ENVIRONMENT_SANDBOX;
				} else {
					environment = AdjustConfig.ENVIRONMENT_PRODUCTION;
				}

                AdjustConfig config = new AdjustConfig(this, adjustToken, environment);
				// Verbose Adjust logging is set in both environments.
				config.setLogLevel(LogLevel.VERBOSE);

                //推广分组变化回调
                config.setOnAttributionChangedListener(new OnAttributionChangedListener() {
                    @Override
                    public void onAttributionChanged(AdjustAttribution attribution) {
                        LogUtil.LogD(TAG + "adjust Attribution callback called!");
                        LogUtil.LogD(TAG + "adjust Attribution: " + attribution.toString());
                    }
                });

                //上报成功的回调
                config.setOnEventTrackingSucceededListener(new OnEventTrackingSucceededListener() {
                    @Override
                    public void onFinishedEventTrackingSucceeded(AdjustEventSuccess eventSuccessResponseData) {
                        LogUtil.LogD(TAG + "adjust Event success callback called!");
                        LogUtil.LogD(TAG + "adjust Event success data: " + eventSuccessResponseData.toString());
                    }

                });
                //上报失败的回调
                config.setOnEventTrackingFailedListener(new OnEventTrackingFailedListener() {
                    @Override
                    public void onFinishedEventTrackingFailed(AdjustEventFailure eventFailureResponseData) {
                        LogUtil.LogD(TAG + "adjust Event failure callback called!");
                        LogUtil.LogD(TAG + "adjust Event failure data: " + eventFailureResponseData.toString());
                    }

                });

                //上报session成功的回调
                config.setOnSessionTrackingSucceededListener(new OnSessionTrackingSucceededListener() {
                    @Override
                    public void onFinishedSessionTrackingSucceeded(AdjustSessionSuccess sessionSuccessResponseData) {
                        LogUtil.LogD(TAG + "adjust Session success callback called!");
                        LogUtil.LogD(TAG + "adjust Session success data: " + sessionSuccessResponseData.toString());
                    }
                });
                //上报session失败的回调
                config.setOnSessionTrackingFailedListener(new OnSessionTrackingFailedListener() {
                    @Override
                    public void onFinishedSessionTrackingFailed(AdjustSessionFailure sessionFailureResponseData) {
                        LogUtil.LogD(TAG + "adjust Session failure callback called!");
                        LogUtil.LogD(TAG + "adjust Session failure data: " + sessionFailureResponseData.toString());
                    }
                });

                //推广链接回调
                config.setOnDeeplinkResponseListener(new OnDeeplinkResponseListener() {
                    @Override
                    public boolean launchReceivedDeeplink(Uri deeplink) {
                        LogUtil.LogD(TAG + "adjust Deferred deep link callback called!");
                        LogUtil.LogD(TAG + "adjust Deep link URL: " + deeplink);
                        // Returning true tells Adjust to open the received deep link itself, after
                        // it has been logged.
                        return true;
                    }
                });

                // Lets Adjust keep sending tracking data while the app is in the background.
                config.setSendInBackground(true);

                // Adjust starts only here, after every listener is registered on config.
                Adjust.onCreate(config);
            }
        } catch (Exception e) {
            LogUtil.LogE(TAG + "sdk初始化失败，读取adjustToken错误！", e);
            Toast.makeText(getApplicationContext(),
                    "sdk初始化失败，读取adjustToken错误！", Toast.LENGTH_SHORT).show();
        }

        // 初始化Flexion
        try {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            String showType = appInfo.metaData.getString("showType");
            // A missing, empty or different showType turns Flexion off. The return then just ends
            // onCreate, since nothing follows this block.
            if (showType == null || TextUtils.isEmpty(showType) || !showType.equals("flexion")) {
            	FlexionUtils.getInstance().setIsFlexion(false);
            	return;
            }

            FlexionUtils.getInstance().setIsFlexion(true);

            // Initialised with the application context, only after the flag is set to true.
            FlexionUtils.getInstance().flexionInit(getApplicationContext());

        }catch (Exception e){
            // This block logs through android.util.Log with its own tag, unlike the LogUtil calls
            // above.
            Log.e("UnisdkFennoLorApplication","sdk初始化失败，读取showType错误！");
            Toast.makeText(getApplicationContext(),
                    "sdk初始化失败，读取showType错误！", Toast.LENGTH_SHORT).show();
        }
    }
}
