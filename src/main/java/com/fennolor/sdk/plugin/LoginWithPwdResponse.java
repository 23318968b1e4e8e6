/*
 * Handles the server's reply to a username-and-password login. On rescode "0" it stores the
 * returned account in FennoLorSDK.mAccountInfo, marks it logged in, finishes the calling activity
 * unless it is FennoLorSDK.mContext, and shows the login dialog for the current account. Any other
 * non-empty code goes first to FennoLorSDK.checkErrorType and, if that does not handle it, to an
 * error dialog.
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

public class LoginWithPwdResponse implements HttpResponseListener {

	protected Activity mContext = null;

	public LoginWithPwdResponse(Activity context) {
		this.mContext = context;
	}

	/**
	 * Closes the progress dialog before any check, so a missing or empty rescode still dismisses
	 * it and then returns without effect.
	 */
	@Override
	public void onResponse(String value) {
		Map<String, String> retMap = null;
		LogUtil.LogD("LoginWithPwdResponse=" + value);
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
				String accountTypeStr = StringUtil
						.formatString(retMap.get("usertype"));

				// The reply's openid is stored as "userid" and its userid as "uni_userid";
				// "userData" is copied only when the reply contains it.
				Map<String, String> accountmap = new HashMap<String, String>();
				accountmap.put("token",StringUtil.formatString(retMap.get("token")));
				accountmap.put("userid",StringUtil.formatString(retMap.get("openid")));
				accountmap.put("usertype", accountTypeStr);
				accountmap.put("username", StringUtil.formatString(retMap.get("showname")));
				accountmap.put("showname", StringUtil.formatString(retMap.get("showname")));
				accountmap.put("showtype", StringUtil.formatString(retMap.get("showtype")));
				accountmap.put("uni_userid",StringUtil.formatString(retMap.get("userid")));
				if (retMap.containsKey("userData")) {
					accountmap.put("userData",StringUtil.formatString(retMap.get("userData")));
				} 
								
				// Integer.valueOf throws on a non-numeric usertype before saving, which the catch
				// shows as parameter_error.
				FennoLorSDK.mAccountInfo.saveAccountInfo(Integer.valueOf(accountTypeStr), accountmap);
				FennoLorSDK.mAccountInfo.setIsLogined(true);
				
				// The activity is finished after the save, so the account is already stored when
				// it closes.
				if (mContext != FennoLorSDK.mContext) {
					FennoLorSDK.finishActivity(mContext);
				}
				
				// A non-numeric showtype throws after the save and finish, leaving the account
				// logged in while the catch still shows parameter_error.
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
			// Unhandled "10072" shows a non-empty err_messige as is; other cases build their text
			// with GetErrorDesc from the code and the optional messige.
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
					LogUtil.LogD("LoginWithPwdResponse error: "+ retcode);
				}
			}
		}
	}

	/**
	 * The error string serves as a resource key for the dialog text.
	 */
	@Override
	public void onError(String error) {
		FennoLorSDK.showDailogError(mContext,FennoLorSDK.getResourceString(error), "", null);
	}
}
