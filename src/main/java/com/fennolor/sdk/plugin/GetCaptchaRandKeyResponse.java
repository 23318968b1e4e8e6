/*
 * Handles the server reply to a random-key request, which is the first of two steps in requesting
 * a verification code. On retcode "0" it waits for FennoLorSDK.checkSignature to call back. It
 * then RSA-encodes the returned "rand" value, builds the form parameters, and posts them to the
 * captcha URL on the UI thread, handing the reply to a GetCaptchaResponse. The GetCaptchaResponse
 * constructor used depends on whether a ZLCallbackListener was supplied: with one, the result goes
 * back to the caller; without one, the given button runs a countdown. Non-zero codes close the
 * progress dialog and show an error.
 */
package com.fennolor.sdk.plugin;

import android.app.Activity;
import android.widget.Button;

import com.fennolor.sdk.constant.ErrorConstant;
import com.fennolor.sdk.constant.HttpConstant;
import com.fennolor.sdk.http.HttpResponseListener;
import com.fennolor.sdk.http.HttpUtil;
import com.fennolor.sdk.http.ZLCallbackListener;
import com.fennolor.sdk.http.ZLGetHttpInfoCallbackListener;
import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.LogUtil;
import com.fennolor.sdk.util.RSAUtil;
import com.fennolor.sdk.util.StringUtil;

import java.util.Hashtable;
import java.util.Map;

public class GetCaptchaRandKeyResponse implements HttpResponseListener {
	protected Activity mContext;
	protected String cellPhone;
	protected String verifycode_get_url;
	protected String account_type;
	protected String getCaptchaType;
	protected String username;
	protected Button mGetCaptchaButton;
	/**
	 * Set only by the first constructor; when it is null, the follow-up request is built around
	 * mGetCaptchaButton instead.
	 */
	protected ZLCallbackListener complete_callback;

	/**
	 * The caller chooses the endpoint path and the account type; account_type is also used as the
	 * parameter name under which cellPhone is sent.
	 */
	public GetCaptchaRandKeyResponse(Activity context, String username, String cellPhone, String account_type, String url_get_verificationcode, String getCaptchaType, ZLCallbackListener callback  ) {
		this.mContext         = context;
		this.verifycode_get_url       = url_get_verificationcode;
        this.cellPhone        = cellPhone;
        this.account_type = account_type;
        this.getCaptchaType = getCaptchaType;
        this.username = username;
        this.complete_callback = callback;
	}

    /**
     * Fixes the path to "/api/get_sms_captcha" and the account type to "cellphone";
     * complete_callback stays null, so the button countdown path is taken.
     */
    public GetCaptchaRandKeyResponse(Activity context, String username, String cellPhone, Button getCaptchaButton, String getCaptchaType  ) {
        this.mContext         = context;
        this.verifycode_get_url       = "/api/get_sms_captcha";
        this.cellPhone        = cellPhone;
        this.account_type = "cellphone";
        this.getCaptchaType = getCaptchaType;
        this.username = username;
        this.mGetCaptchaButton = getCaptchaButton;
    }
	
	@Override
	public void onResponse(String value) {
		LogUtil.LogD("GetCaptchaRandKeyResponse=" + value);
		final Map<String, String> retMap = JSONUtil.getStringMap(value);
		String retcode = retMap.get("retcode");
		// A missing or empty retcode only closes the dialog; nothing is shown to the user.
		if (retcode == null || "".equals(retcode)) {
			// 服务器返回错误
			FennoLorSDK.closeDailog();
		} else {
			if (!retcode.equals("0")) {
				FennoLorSDK.closeDailog();
				// Code "10016" gets a dedicated message only when the request came from
				// ZLBindRegisterActivity; from any other activity it goes through the generic path
				// below.
				if (retcode.equals("10016") && mContext instanceof ZLBindRegisterActivity) {
					FennoLorSDK.showDailogError(mContext, FennoLorSDK.getResourceString("error_guest_bind_email_used"), "", null);
				} else {
					// When checkErrorType returns true, no dialog is shown here; otherwise the
					// server's errormsg, or "" if absent, is passed to GetErrorDesc with the code.
					if(!FennoLorSDK.checkErrorType(retcode)){
						String strErr = "";
						if(retMap.containsKey("errormsg")){
							strErr = retMap.get("errormsg").toString();
						}
						FennoLorSDK.showDailogError(mContext, ErrorConstant.GetErrorDesc(retcode, strErr), "", null);
						LogUtil.LogD("GetCaptchaRandKeyResponse error: " + retcode);
					}
				}
			} else {
                // Copied into final locals so the anonymous listener below can read them.
                final String curOperation = getCaptchaType;
                final String accountTtype = account_type;
                // The second request is built only after checkSignature calls back, because its
                // parameters include getLocalSignature().
                FennoLorSDK.checkSignature(new ZLGetHttpInfoCallbackListener() {
                    @Override
                    public void onResponse() {
                        try {
                            // A missing "rand" entry throws here and lands in the catch below,
                            // which closes the dialog and shows parameter_error.
                            String randKey = retMap.get("rand").toString();
                            if(randKey != null && !"".equals(randKey)) {
                                // The random key is combined with time by getPasswordWithTime,
                                // then RSA-encoded with the app key and sent as rand_sign.
                                String rsaRandKey = RSAUtil.RSAEncode(HttpConstant.getAppKey(), RSAUtil.getPasswordWithTime(randKey));
                                // ofTable takes alternating key/value arguments; the account type
                                // string is itself a key, so with "cellphone" the pair sent is
                                // cellphone=cellPhone.
                                final Hashtable<String, String> paramTable = StringUtil.ofTable(
                                        "appid", HttpConstant.getZlAppId(),
                                        account_type, cellPhone,
                                        "rand_sign", rsaRandKey,
                                        "operation_name", curOperation,
                                        "username", username,
                                        "device_uuid", FennoLorSDK.getDeviceId(),
                                        "sig", FennoLorSDK.getLocalSignature());

                                if(complete_callback != null) {
                                    final GetCaptchaResponse response = new GetCaptchaResponse(mContext, complete_callback, accountTtype);
                                    // The post is started from the activity's UI thread through
                                    // runOnUiThread; the reply goes to GetCaptchaResponse, which
                                    // reports to complete_callback.
                                    mContext.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() + verifycode_get_url, paramTable, response);
                                        }
                                    });
                                }else {
                                    // Without a callback, the response object gets the button so
                                    // it can start the resend countdown on success.
                                    final GetCaptchaResponse response = new GetCaptchaResponse(mContext, mGetCaptchaButton, accountTtype);
                                    mContext.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() + verifycode_get_url, paramTable, response);
                                        }
                                    });
                                }

                            }else{
                                // An empty key shows parameter_error without calling closeDailog,
                                // unlike the catch block.
                                FennoLorSDK.showDailogError(mContext, FennoLorSDK.getResourceString("parameter_error"), "", null);
                            }
                        } catch (Exception e) {
                            FennoLorSDK.closeDailog();
                            e.printStackTrace();
                            FennoLorSDK.showDailogError(mContext, FennoLorSDK.getResourceString("parameter_error"), "", null);
                        }
                    }
                });
			}
		}
	}

	@Override
	public void onError(String value) {
		// The error value is used as a string resource name to look up the text displayed.
		String errorMsg = FennoLorSDK.getResourceString(value);
		FennoLorSDK.showDailogError(mContext, errorMsg, "", null);
	}
}
