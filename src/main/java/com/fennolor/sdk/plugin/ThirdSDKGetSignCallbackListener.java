/*
 * Runs after a third-party platform login returns a code and a token, and sends them to the
 * account server. It shows a signing-in dialog and collects device extras. It then picks one of
 * three requests from SDK-wide flags: bind the platform account to a guest account, bind it from
 * the account center, or log in with it. Each path first calls FennoLorSDK.checkSignature, and in
 * that callback posts its request on the UI thread with its own response handler.
 */
package com.fennolor.sdk.plugin;

import android.app.Activity;

import com.fennolor.sdk.constant.HttpConstant;
import com.fennolor.sdk.http.HttpUtil;
import com.fennolor.sdk.http.ZLGetHttpInfoCallbackListener;
import com.fennolor.sdk.util.DeviceUtil;
import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.StringUtil;

import java.util.Hashtable;

/**
 * 第三方登录获取签名回调
 */
public class ThirdSDKGetSignCallbackListener implements ZLGetHttpInfoCallbackListener {
    /**
     * Code and token come from the platform login and are sent as "media_code" and "media_token"
     * in every request. The platform name is sent as "media_plat".
     */
    private String code;
    private String token;
    private Activity activity;
    private String platform;

    ThirdSDKGetSignCallbackListener(Activity __activity, String __code, String __token, String __platform) {
        code = __code;
        token = __token;
        activity = __activity;
        platform = __platform;
    }

    @Override
    public void onResponse() {

        FennoLorSDK.showDailogLoading(activity, FennoLorSDK.getResourceMsg("info_msg_signing_in"));

        Hashtable<String, String> extend_infoTable = StringUtil.ofTable("memory",
                DeviceUtil.getSystemMemory(FennoLorSDK.mContext), "network_access",
                DeviceUtil.getNetworkAccess(FennoLorSDK.mContext), "idfa", "");
        // Only the login branch sends this device JSON as "info"; both bind branches send an empty
        // string.
        String extend_infoStr = JSONUtil.toJsonString(extend_infoTable);

        // The guest-bind flag is checked first. If both flags are set, the guest bind runs and the
        // account-center flag stays set for a later call.
        if (FennoLorSDK.is_guest_login_bind) { // 游客登录绑定
            // Cleared before the request is sent, so the next third-party result falls back to
            // plain login unless a flag is set again.
            FennoLorSDK.is_guest_login_bind = false;
            FennoLorSDK.checkSignature(new ZLGetHttpInfoCallbackListener() {
                public void onResponse() {
                    // The guest is identified by the openid and token stored in FennoLorSDK when
                    // the bind began, and the platform credentials are attached to that account.
                    final Hashtable<String, String> paramTable = StringUtil.ofTable("appid",
                            HttpConstant.getZlAppId(), "openid",
                            FennoLorSDK.saveBindGuestOpenid, "token", FennoLorSDK.saveBindGuestToken,
                            "media_plat", platform, "media_code", code,
                            "media_token", token, "dev_id",
                            FennoLorSDK.getDeviceId(), "dev_type",
                            DeviceUtil.getDeviceType(activity), "dev_model",
                            DeviceUtil.getDeviceModel(), "dev_sys",
                            DeviceUtil.getAndroidSysVersion(), "dev_carrier",
                            DeviceUtil.getDeviceCarrier(FennoLorSDK.mContext), "info", "",
                            "sig", FennoLorSDK.getLocalSignature());
                    GuestBindThirdAccountResponse response = new GuestBindThirdAccountResponse(activity);
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() + "/account2/bind_media_account",
                                    paramTable, response);
                        }

                    });
                }

            });
        } else if (FennoLorSDK.is_bind_account_flag) { // 账号中心绑定账号
            FennoLorSDK.is_bind_account_flag = false;
            FennoLorSDK.checkSignature(new ZLGetHttpInfoCallbackListener() {
                public void onResponse() {
                    // The account-center bind sends only the device id, with no type, model,
                    // system or carrier fields, unlike the other two requests.
                    final Hashtable<String, String> paramTable = StringUtil.ofTable("appid",
                            HttpConstant.getZlAppId(), "openid", FennoLorSDK.saveBindAccountOpenid,
                            "token", FennoLorSDK.saveBindAccountToken, "media_plat",
                            platform, "media_code", code, "media_token", token,
                            "dev_id", FennoLorSDK.getDeviceId(), "info", "",
                            "sig", FennoLorSDK.getLocalSignature());
                    UserCenterBindThirdAccountResponse response = new UserCenterBindThirdAccountResponse(activity);
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() + "/account2/bind_media_account",
                                    paramTable, response);
                        }

                    });
                }

            });
        } else {
            FennoLorSDK.checkSignature(new ZLGetHttpInfoCallbackListener() {
                public void onResponse() {
                    final Hashtable<String, String> paramTable = StringUtil.ofTable("appid",
                            HttpConstant.getZlAppId(), "media_plat", platform,
                            "media_code", code, "media_token", token,
                            "dev_id", FennoLorSDK.getDeviceId(), "dev_type",
                            DeviceUtil.getDeviceType(activity), "dev_model",
                            DeviceUtil.getDeviceModel(), "dev_sys",
                            DeviceUtil.getAndroidSysVersion(), "dev_carrier",
                            DeviceUtil.getDeviceCarrier(FennoLorSDK.mContext), "info",
                            extend_infoStr == null ? "" : extend_infoStr, "sig",
                            FennoLorSDK.getLocalSignature());
                    // The login handler also receives the code, token and platform, while the bind
                    // handlers receive only the activity.
                    ThirdSDKLoginResponse response = new ThirdSDKLoginResponse(activity, code, token, platform);
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // Login posts to media_user_login, while both bind branches post to
                            // bind_media_account and differ only in their parameters and response
                            // handler.
                            HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() + "/account2/media_user_login",
                                    paramTable, response);
                        }

                    });
                }

            });
        }
    }
}
