/*
 * Handles the server reply to the verification-code post sent by GetCaptchaRandKeyResponse. It
 * closes the progress dialog first. On retcode "0" it shows a success toast and then either
 * reports to the caller's ZLCallbackListener or, when none was given, starts a countdown on the
 * request button. Other codes are shown as error dialogs unless checkErrorType claims them.
 */
package com.fennolor.sdk.plugin;

import android.app.Activity;
import android.widget.Button;

import com.fennolor.sdk.constant.ErrorConstant;
import com.fennolor.sdk.http.HttpResponseListener;
import com.fennolor.sdk.http.ZLCallbackListener;
import com.fennolor.sdk.util.ButtonTimerUtil;
import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.LogUtil;
import com.fennolor.sdk.util.StringUtil;

import java.util.Map;

public class GetCaptchaResponse implements HttpResponseListener {
    protected Activity mContext;
    protected String captchaType;
    protected Button mGetCaptchaBtn;
    protected ZLCallbackListener complete_callback;


    /**
     * Each constructor sets only one of complete_callback and mGetCaptchaBtn; onResponse chooses
     * its success path by testing complete_callback for null.
     */
    public GetCaptchaResponse(Activity context,  ZLCallbackListener callback, String captchaType) {
        this.mContext         = context;
        this.complete_callback = callback;
        this.captchaType = captchaType;
    }

    public GetCaptchaResponse(Activity context,  Button btn, String captchaType) {
        this.mContext         = context;
        this.mGetCaptchaBtn = btn;
        this.captchaType = captchaType;
    }

    @Override
    public void onResponse(String value) {
        LogUtil.LogD("GetCaptchaResponse=" + value);
        Map<String, String> retMap = JSONUtil.getStringMap(value);
        // Closed before retcode is inspected, so the dialog is dismissed on every reply, including
        // one with no retcode.
        FennoLorSDK.closeDailog();
        String retcode = retMap.get("retcode");
        if (retcode == null || "".equals(retcode)) {
            // 服务器返回错误
        } else {
            // 成功
            if (retcode.equals("0")) {
                try {
                    FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("get_verification_code_success"));
                    // All three branches load the same resource, so the label does not vary with
                    // captchaType; a null captchaType still throws on equals and lands in the
                    // catch, which shows parameter_error.
                    String buttonEndStr = FennoLorSDK.getResourceString("get_verification_code");
                    if(captchaType.equals("email")) {
                        buttonEndStr = FennoLorSDK.getResourceString("get_verification_code");
                    }else if(captchaType.equals("cellphone")) {
                        buttonEndStr = FennoLorSDK.getResourceString("get_verification_code");
                    }

                    if(complete_callback != null){
                        // retcode is "0" here, so the callback receives 0, with "" for a reply
                        // without errormsg.
                        complete_callback.onResponse(Integer.parseInt(retcode),StringUtil.formatString(retMap.get("errormsg")));
                    }else {
                        // The button is given 30 as its countdown length and the
                        // "time_after_resend" text, with buttonEndStr as the label to restore.
                        ButtonTimerUtil.startTimer(mGetCaptchaBtn, 30, FennoLorSDK.getResourceString("time_after_resend"), buttonEndStr);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    FennoLorSDK.showDailogError(mContext, FennoLorSDK.getResourceString("parameter_error"), "", null);
                }
            } else{
                // Codes claimed by checkErrorType show nothing here; others show GetErrorDesc of
                // the code and the server's errormsg, or "" if absent.
                if(!FennoLorSDK.checkErrorType(retcode)){
                    String strErr = "";
                    if(retMap.containsKey("errormsg")){
                        strErr = retMap.get("errormsg").toString();
                    }
                    FennoLorSDK.showDailogError(mContext, ErrorConstant.GetErrorDesc(retcode, strErr), "", null);
                    LogUtil.LogD("GetCaptchaResponse error: " + retcode);
                }
            }
        }
    }

    @Override
    public void onError(String value) {
        // The error value is used as a string resource name for the dialog text.
        String errorMsg = FennoLorSDK.getResourceString(value);
        FennoLorSDK.showDailogError(mContext, errorMsg, "", null);
    }

}
