/*
 * Turns the server's reply to a token login into a saved, logged-in account or an error dialog.
 * After parsing and closing the progress dialog, rescode "0" saves the account, finishes the
 * calling activity unless it is FennoLorSDK.mContext, and shows the login dialog. Any other
 * non-empty code goes to FennoLorSDK.checkErrorType and then, if unhandled, to a dialog.
 */
package com.fennolor.sdk.plugin;

import android.app.Activity;

import com.fennolor.sdk.constant.ErrorConstant;
import com.fennolor.sdk.http.HttpResponseListener;
import com.fennolor.sdk.util.AccountKey;
import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.LogUtil;
import com.fennolor.sdk.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Handles the reply to a token login. It stores the same fields as the password path.
 */
public class LoginWithTokenResponse implements HttpResponseListener {

	protected Activity mContext = null;

	public LoginWithTokenResponse(Activity context) {
		this.mContext = context;
	}

	/**
	 * The progress dialog is dismissed even when rescode is missing or empty, and in those cases
	 * the method then returns without doing anything more.
	 */
	@Override
	public void onResponse(String value) {
		Map<String, String> retMap = null;
		LogUtil.LogD("LoginWithTokenResponse=" + value);
		retMap = JSONUtil.getStringMap(value);
		FennoLorSDK.closeDailog();
		String retcode = retMap.get("rescode");
		if (retcode == null) {
			return;
		}
		if (retcode.equals("")) {
			return;
		}
		if (retcode.equals("0")) // 正常逻辑
		{
			try {
				String accountTypeStr = StringUtil.formatString(retMap.get("usertype"));

				// The reply's openid becomes "userid" and its userid becomes "uni_userid";
				// showname fills both name keys.
				Map<String, String> accountmap = new HashMap<String, String>();
				accountmap.put("token",StringUtil.formatString(retMap.get("token")));
				accountmap.put("userid",StringUtil.formatString(retMap.get("openid")));
				accountmap.put("usertype", accountTypeStr);
				accountmap.put("username",StringUtil.formatString(retMap.get("showname")));
				accountmap.put("showname",StringUtil.formatString(retMap.get("showname")));
				accountmap.put("showtype",StringUtil.formatString(retMap.get("showtype")));
				accountmap.put("uni_userid",StringUtil.formatString(retMap.get("userid")));
				if (retMap.containsKey("userData")) {
					accountmap.put("userData",StringUtil.formatString(retMap.get("userData")));
				} 
								
				// A non-numeric usertype throws here before saving; the catch reports it as
				// parameter_error.
				FennoLorSDK.mAccountInfo.saveAccountInfo(Integer.valueOf(accountTypeStr), accountmap);
				FennoLorSDK.mAccountInfo.setIsLogined(true);
				
				// Finishing follows the save and is skipped for the SDK's main activity.
				if (mContext != FennoLorSDK.mContext) {
					FennoLorSDK.finishActivity(mContext);
				}
				
				// A bad showtype throws only after saving and finishing, so the account remains
				// logged in when the parameter_error dialog appears.
				int showtype = Integer.valueOf(StringUtil.formatString(retMap.get("showtype")));
				String username = StringUtil.formatString(retMap.get("showname"));				
				AccountKey accountKey = FennoLorSDK.mAccountInfo.getCurAccount();
				FennoLorSDK.showLoginDailog(showtype, username, accountKey);								
				
			} catch (Exception ex) {
				ex.printStackTrace();
				FennoLorSDK.showDailogError(mContext,FennoLorSDK.getResourceString("parameter_error"), "", null);
			}

		} else if (retcode != null && !retcode.equals("")) // 登录异常处理
		{
			// When checkErrorType leaves the code unhandled, "10072" prefers a non-empty
			// err_messige and every other path falls back to GetErrorDesc with the messige field
			// or "".
			if (!FennoLorSDK.checkErrorType(retcode)) {// 统一处理错误码
				if ("10072".equals(retcode)) {
					String forbid_message = retMap.get("err_messige");
					if (forbid_message != null && !"".equals(forbid_message)) {
						FennoLorSDK.showDailogError(mContext, forbid_message, "",	null);
					} else {
						String errormsg = "";
						if (retMap.containsKey("messige")) {
							errormsg = retMap.get("messige").toString();
						}
						// 弹框提示信息
						FennoLorSDK.showDailogError(mContext,	ErrorConstant.GetErrorDesc(retcode, errormsg),	"", null);
					}

				} else {
					String errormsg = "";
					if (retMap.containsKey("messige")) {
						errormsg = retMap.get("messige").toString();
					}
					// 弹框提示信息
					FennoLorSDK.showDailogError(mContext,ErrorConstant.GetErrorDesc(retcode, errormsg), "",null);
					LogUtil.LogD("LoginWithTokenResponse  error: "+ retcode);
				}
			}
		}
	}

	/**
	 * The error string is used as a resource key for the dialog text.
	 */
	@Override
	public void onError(String error) {
		FennoLorSDK.showDailogError(mContext,FennoLorSDK.getResourceString(error), "", null);
	}
}
