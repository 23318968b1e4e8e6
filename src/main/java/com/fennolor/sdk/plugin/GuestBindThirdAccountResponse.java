/*
 * Handles the server's reply to binding a guest account to a third-party account. It follows the
 * same rescode routing as the Fennolor bind handler, with two extra success steps. It clears the
 * guest openid and token kept in FennoLorSDK, and it finishes the calling activity when that is
 * not the SDK's main one. The flow is: parse the reply, close the progress dialog, then either
 * save the account, show the login dialog, drop the guest entry and notify FennoLorSDK.mListener,
 * or pass the code to checkErrorType and an error dialog.
 */
package com.fennolor.sdk.plugin;

import android.app.Activity;
import android.text.TextUtils;

import com.fennolor.sdk.constant.ErrorConstant;
import com.fennolor.sdk.http.HttpResponseListener;
import com.fennolor.sdk.http.ZLSDKStatusCode;
import com.fennolor.sdk.util.AccountKey;
import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.LogUtil;
import com.fennolor.sdk.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GuestBindThirdAccountResponse implements HttpResponseListener {

	protected Activity mContext = null;

	public GuestBindThirdAccountResponse(Activity context) {
		this.mContext = context;
	}

	@Override
	public void onResponse(String value) {
		Map<String, String> retMap = null;
		// The log tag reads GuestBindFennolorAccountResponse here and in the error log below, so
		// these lines look the same as the other bind handler's.
		LogUtil.LogD("GuestBindFennolorAccountResponse=" + value);
		retMap = JSONUtil.getStringMap(value);
		// The dialog closes before the rescode checks, so a missing or empty rescode still
		// dismisses it and then returns silently.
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
			// Both saved guest values are cleared before the try, so they are gone even when
			// parsing below fails and the parameter_error dialog appears.
			FennoLorSDK.saveBindGuestOpenid = "";
			FennoLorSDK.saveBindGuestToken = "";

			try {
				String accountTypeStr = StringUtil
						.formatString(retMap.get("usertype"));

				// The reply's openid is stored as "userid" and its userid as "uni_userid";
				// showname fills both "username" and "showname".
				Map<String, String> accountmap = new HashMap<String, String>();
				accountmap.put("token",
						StringUtil.formatString(retMap.get("token")));
				accountmap.put("userid",
						StringUtil.formatString(retMap.get("openid")));
				accountmap.put("usertype", accountTypeStr);
				accountmap.put("username", StringUtil.formatString(retMap.get("showname")));
				accountmap.put("showname",
						StringUtil.formatString(retMap.get("showname")));
				accountmap.put("showtype",
						StringUtil.formatString(retMap.get("showtype")));
				accountmap.put("uni_userid",
						StringUtil.formatString(retMap.get("userid")));
				if (retMap.containsKey("userData")) {
					accountmap.put("userData",
							StringUtil.formatString(retMap.get("userData")));
				} 
				// Integer.valueOf throws on a non-numeric usertype before anything is saved; the
				// catch reports it as parameter_error.
				FennoLorSDK.mAccountInfo.saveAccountInfo(
						Integer.valueOf(accountTypeStr), accountmap);
				FennoLorSDK.mAccountInfo.setIsLogined(true);
				// The calling activity is finished after the save and before the login dialog,
				// except when it is FennoLorSDK.mContext itself.
				if (mContext != FennoLorSDK.mContext) {
					FennoLorSDK.finishActivity(mContext);
				}
				int showtype = Integer.valueOf(StringUtil.formatString(retMap
						.get("showtype")));
				String username = StringUtil.formatString(retMap
						.get("showname"));
				AccountKey accountKey = FennoLorSDK.mAccountInfo.getCurAccount();
				FennoLorSDK.showLoginDailog(showtype, username, accountKey);

				// 删除游客账号
				FennoLorSDK.mAccountInfo.removeAccountType(FennoLorSDK.mAccountInfo.getGuestAccount());

				// is_guest_login_bind is reset only on success.
				if (FennoLorSDK.is_guest_login_bind) {
					FennoLorSDK.is_guest_login_bind = false;
				}
				
				// Sends REFRESH_ACCOUNTINFO with openid, userid and token as a JSON string, only
				// when a listener is registered.
				if (FennoLorSDK.mListener !=null) {
					// 绑定账号信息
					JSONObject object = new JSONObject();
					object.put("openid",
							StringUtil.formatString(retMap.get("openid")));
					object.put("userid",
							StringUtil.formatString(retMap.get("userid")));
					object.put("token",
							StringUtil.formatString(retMap.get("token")));
					FennoLorSDK.mListener.onResponse(ZLSDKStatusCode.REFRESH_ACCOUNTINFO, object.toString()); // 游客账号绑定成功
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				FennoLorSDK.showDailogError(mContext,
						FennoLorSDK.getResourceString("parameter_error"), "",
						null);
			}

		} else // 异常处理
		{
			if (retcode != null && !retcode.equals("")) {
				String showtype = StringUtil.formatString(retMap.get("showtype"));
				// 统一处理错误码，返回 true 表示已处理
				boolean handled;
				// Routing example: rescode "10170" with showtype "1" goes to
				// checkErrorType(mContext, retcode, showtype); the same code with an empty
				// showtype, or any other code, goes to checkErrorType(retcode).
				if(showtype==null || TextUtils.isEmpty(showtype))
				{
					handled = FennoLorSDK.checkErrorType(retcode);
				}else{
					if( "10170".equals(retcode) ){
						handled = FennoLorSDK.checkErrorType(mContext,retcode,showtype);
					}else{
						handled = FennoLorSDK.checkErrorType(retcode);
					}
				}
				if (!handled) {
					// Unhandled "10072" prefers a non-empty err_messige; every other fallback uses
					// GetErrorDesc with the messige field or "".
					if ("10072".equals(retcode)) {
						String forbid_message = retMap.get("err_messige");
						if (forbid_message != null && !"".equals(forbid_message)) {
							FennoLorSDK.showDailogError(mContext, forbid_message, "",
									null);
						} else {
							String errormsg = "";
							if (retMap.containsKey("messige")) {
								errormsg = retMap.get("messige").toString();
							}
							// 弹框提示信息
							FennoLorSDK.showDailogError(mContext,
									ErrorConstant.GetErrorDesc(retcode, errormsg),
									"", null);
						}

					} else {
						String errormsg = "";
						if (retMap.containsKey("messige")) {
							errormsg = retMap.get("messige").toString();
						}
						// 弹框提示信息
						FennoLorSDK.showDailogError(mContext,
								ErrorConstant.GetErrorDesc(retcode, errormsg), "",
								null);
						LogUtil.LogD("GuestBindFennolorAccountResponse  error: "
								+ retcode);
					}
				}
			}
		}
	}

	/**
	 * The error string is looked up as a resource key for the dialog text.
	 */
	@Override
	public void onError(String error) {
		FennoLorSDK.showDailogError(mContext,
				FennoLorSDK.getResourceString(error), "", null);
	}

}
