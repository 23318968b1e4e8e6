/*
 * Handles the server reply to an account registration and, on success, signs the new account in at
 * once. It parses the reply, closes the progress dialog and reads "rescode". For "0" it checks the
 * network and calls FennoLorSDK.checkSignature. In that callback it builds a password-login
 * request, handled by LoginWithPwdResponse, and reports REGISTER_SUCCESS to the SDK listener.
 * Non-zero codes go through checkErrorType; if not handled there, an error dialog is built from
 * the "messige" text. The username and password given to the constructor are the ones sent in the
 * login request.
 */
package com.fennolor.sdk.plugin;

import android.app.Activity;

import com.fennolor.sdk.constant.ErrorConstant;
import com.fennolor.sdk.constant.HttpConstant;
import com.fennolor.sdk.http.HttpResponseListener;
import com.fennolor.sdk.http.HttpUtil;
import com.fennolor.sdk.http.ZLGetHttpInfoCallbackListener;
import com.fennolor.sdk.http.ZLSDKStatusCode;
import com.fennolor.sdk.util.DeviceUtil;
import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.LogUtil;
import com.fennolor.sdk.util.MD5Util;
import com.fennolor.sdk.util.RSAUtil;
import com.fennolor.sdk.util.StringUtil;

import java.util.Hashtable;
import java.util.Map;

/**
 * 注册请求回调
 */
public class RegisterResponse implements HttpResponseListener {

    protected Activity mContext;
    protected String username;
    protected String password;
    protected int registertype;

    public RegisterResponse(Activity activity, String userVal, String pwd) {
        this.password = pwd;
        this.username = userVal;
        this.mContext = activity;
    }

    @Override
    public void onResponse(String result) {

        LogUtil.LogD("RegisterResponse=" + result);
        Map<String, String> retMap = JSONUtil.getStringMap(result);

        FennoLorSDK.closeDailog();
        // This reply keeps its code under "rescode". A missing or empty value ends handling with
        // no message shown.
        String retcode = retMap.get("rescode");

        if (retcode == null || "".equals(retcode)) return;

        if (retcode.equals("0")) {
            try {

                if (FennoLorSDK.checkCurContext()) {
                    // With no network, sign-in is skipped and only a toast is shown, although the
                    // server has already accepted the registration.
                    if (!DeviceUtil.isNetworkAvailable(mContext)) {
                        LogUtil.LogE(" register isNetworkAvailable error !");
                        // 提示网络未链接
                        FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("info_msg_has_no_network"));
                    } else {
                        // 验证签名
                        FennoLorSDK.checkSignature(new ZLGetHttpInfoCallbackListener() {

                            public void onResponse() {
                                FennoLorSDK.showDailogLoading(mContext,
                                        FennoLorSDK.getResourceMsg("info_msg_signing_in"));

                                // Device memory and network access are packed into a JSON string
                                // that travels as the "info" field; "idfa" is always sent empty.
                                Hashtable<String, String> extend_infoTable = StringUtil
                                        .ofTable("memory", DeviceUtil.getSystemMemory(FennoLorSDK.mContext),
                                                "network_access", DeviceUtil.getNetworkAccess(FennoLorSDK.mContext),
                                                "idfa", "");
                                String extend_infoStr = JSONUtil.toJsonString(extend_infoTable);

                                // 密码加密
                                String tempPassword = MD5Util.MD5Encode(password, "");

                                String rsaPassword = RSAUtil.RSAEncode(HttpConstant.getAppKey(),
                                        RSAUtil.getPasswordWithTime(tempPassword));
                                final Hashtable<String, String> paramTable = StringUtil
                                        .ofTable("appid", HttpConstant.getZlAppId(),
                                                "sig", FennoLorSDK.getLocalSignature(),
                                                "name", username, "passwd", rsaPassword,
                                                "dev_id", FennoLorSDK.getDeviceId(),
                                                "dev_type", DeviceUtil.getDeviceType(mContext),
                                                "dev_model", DeviceUtil.getDeviceModel(),
                                                "dev_sys", DeviceUtil.getAndroidSysVersion(),
                                                "dev_carrier",
                                                DeviceUtil.getDeviceCarrier(FennoLorSDK.mContext),
                                                "info", extend_infoStr == null ? ""
                                                        : extend_infoStr);
                                // Login replies go to LoginWithPwdResponse, so after registration
                                // the normal password-login flow takes over.
                                LoginWithPwdResponse response = new LoginWithPwdResponse(mContext);

                                // The POST is started through runOnUiThread. The listener event
                                // below is sent right away from the thread running this callback,
                                // without waiting for the login reply.
                                mContext.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() + "/account2/login_with_passwd",
                                                paramTable, response);
                                    }

                                });
                                // 回调事件
                                if (FennoLorSDK.mListener != null)
                                    FennoLorSDK.mListener.onResponse(ZLSDKStatusCode.REGISTER_SUCCESS,
                                            FennoLorSDK.mAccountInfo.getAccountInfoStr(paramTable));
                            }
                        });

                        // This toast is shown right after the signature check is requested, not
                        // inside its callback, so it can appear before sign-in starts.
                        if (FennoLorSDK.checkCurContext()) {
                            // 注册成功提示用户;
                            FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("info_register_success"));
                        }
                    }

                }
            } catch (Exception e) {
                // Any exception in the success branch, including one raised while building the
                // request, ends in a generic parameter-error dialog.
                e.printStackTrace();
                FennoLorSDK.showDailogError(mContext, FennoLorSDK.getResourceString("parameter_error"), "",
                        null);
            }
        } else {
            boolean handled = FennoLorSDK.checkErrorType(retcode);
            if (!handled) { // 错误类型判断
                String errormsg = "";
                if (retMap.containsKey("messige")) {
                    errormsg = retMap.get("messige").toString();
                }
                String msg = ErrorConstant.GetErrorDesc(retcode, errormsg);
                FennoLorSDK.showDailogError(mContext, msg, "", null);
                LogUtil.LogD("RegisterResponse error: " + retcode);
            }

        }
    }

    @Override
    public void onError(String error) {
        // Network-level failures are shown the same way as in the reset flow: the error string is
        // resolved as a resource name.
        String msg = FennoLorSDK.getResourceString(error);
        FennoLorSDK.showDailogError(mContext, msg, "", null);
    }

}
