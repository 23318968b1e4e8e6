/*
 * Handles the server reply to a password reset. It logs the raw reply, parses it into a string
 * map, closes the SDK progress dialog and branches on "retcode". A value of "0" clears the SDK
 * activity stack, shows a success toast and opens the login screen with the username filled in.
 * Any other code goes first to FennoLorSDK.checkErrorType; if that does not handle it, an error
 * dialog is shown. Transport failures arrive through onError instead.
 */
package com.fennolor.sdk.plugin;

import android.app.Activity;
import android.content.Intent;

import com.fennolor.sdk.constant.ErrorConstant;
import com.fennolor.sdk.http.HttpResponseListener;
import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.LogUtil;

import java.util.Map;

/***
 * 重置密码回调
 *
 */
public class ReSetPasswordNewResponse implements HttpResponseListener {

    protected Activity mContext;
    protected String password;
    protected String username;

    public ReSetPasswordNewResponse(Activity activity, String userVal, String pwd) {
        this.password = pwd;
        this.username = userVal;
        this.mContext = activity;
    }

    @Override
    public void onResponse(String result) {

        LogUtil.LogD("ReSetPasswordResponse=" + result);
        Map<String, String> retMap = JSONUtil.getStringMap(result);

        // Closed before the retcode check, so the progress dialog goes away even when the reply
        // has no code and the method returns early.
        FennoLorSDK.closeDailog();
        String retcode = retMap.get("retcode");

        if (retcode == null || "".equals(retcode)) return;

        if (retcode.equals("0")) {
            try {
                FennoLorSDK.clearActivitys();

                FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("info_msg_change_succeed"));
                if (FennoLorSDK.checkCurContext()) {
                    // 跳转到登录
                    Intent intent = new Intent(mContext, ZLLoginNewActivity.class);
                    intent.putExtra("username", username);
                    mContext.startActivity(intent);
                    // The current activity is finished after login is started, so the login screen
                    // takes the place of the reset screen.
                    FennoLorSDK.finishActivity(mContext);
                }
            } catch (Exception e) {
                e.printStackTrace();
                FennoLorSDK.showDailogError(mContext, FennoLorSDK.getResourceString("parameter_error"), "", null);
            }
        } else {
            boolean handled = FennoLorSDK.checkErrorType(retcode);
            if (!handled) {
                String errormsg = "";
                if (retMap.containsKey("errormsg")) {
                    // Without an "errormsg" entry an empty string is passed, and GetErrorDesc must
                    // build the message from the code alone.
                    errormsg = retMap.get("errormsg").toString();
                }
                String msg = ErrorConstant.GetErrorDesc(retcode, errormsg);
                FennoLorSDK.showDailogError(mContext, msg, "", null);
                LogUtil.LogD("ReSetPasswordNewResponse error: " + retcode);
            }

        }
    }

    @Override
    public void onError(String error) {
        // The error string is used as a resource name, and the dialog shows the text that name
        // resolves to.
        String msg = FennoLorSDK.getResourceString(error);
        FennoLorSDK.showDailogError(mContext, msg, "", null);
    }

}
