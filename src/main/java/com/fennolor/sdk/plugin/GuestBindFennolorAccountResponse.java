/*
 * Handles the server's reply to binding a guest account to a Fennolor account. On success it
 * stores and logs in the bound account, removes the saved guest entry and reports the new ids.
 * Other result codes end in an error dialog. onResponse parses the reply into a string map,
 * dismisses the progress dialog and branches on rescode; "0" writes to FennoLorSDK.mAccountInfo,
 * shows the login dialog and notifies FennoLorSDK.mListener. onError shows a dialog whose text is
 * the resource string named by the error.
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

public class GuestBindFennolorAccountResponse implements HttpResponseListener {

	protected Activity mContext = null;

	public GuestBindFennolorAccountResponse(Activity context) {
		this.mContext = context;
	}

	/**
	 * The progress dialog is closed before rescode is read, so a reply whose rescode is missing or
	 * empty still dismisses it and then returns doing nothing else.
	 */
	@Override
	public void onResponse(String value) {
		Map<String, String> retMap = null;
		LogUtil.LogD("GuestBindFennolorAccountResponse=" + value);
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

				// The stored "userid" takes the reply's openid, while the reply's own userid is
				// kept as "uni_userid"; "username" and "showname" both take showname.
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
				// A non-numeric usertype makes Integer.valueOf throw before the save, which the
				// catch turns into the parameter_error dialog.
				FennoLorSDK.mAccountInfo.saveAccountInfo(
						Integer.valueOf(accountTypeStr), accountmap);
				FennoLorSDK.mAccountInfo.setIsLogined(true);
				// showtype is parsed only after the save, so a non-numeric value still leaves the
				// account stored and logged in when the catch shows its dialog.
				int showtype = Integer.valueOf(StringUtil.formatString(retMap
						.get("showtype")));
				String username = StringUtil.formatString(retMap
						.get("showname"));
				AccountKey accountKey = FennoLorSDK.mAccountInfo.getCurAccount();
				FennoLorSDK.showLoginDailog(showtype, username, accountKey);

				// 删除游客账号
				FennoLorSDK.mAccountInfo.removeAccountType(FennoLorSDK.mAccountInfo.getGuestAccount());

				// Only a successful bind resets is_guest_login_bind; error replies leave it
				// unchanged.
				if (FennoLorSDK.is_guest_login_bind) {
					FennoLorSDK.is_guest_login_bind = false;
				}
				
				// The listener receives REFRESH_ACCOUNTINFO with a JSON string of openid, userid
				// and token; with no listener set, the bind still completes.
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
				// With an empty showtype every code uses the one-argument checkErrorType;
				// otherwise only "10170" uses the overload that also takes the activity and
				// showtype, so "10170" with showtype "2" takes the three-argument call.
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
					// For "10072" a non-empty err_messige is shown as sent; otherwise, as for
					// other unhandled codes, ErrorConstant.GetErrorDesc builds the text from the
					// code and the optional messige field.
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
	 * The error string is used as a resource key, so the dialog text comes from
	 * FennoLorSDK.getResourceString.
	 */
	@Override
	public void onError(String error) {
		FennoLorSDK.showDailogError(mContext,
				FennoLorSDK.getResourceString(error), "", null);
	}

}
