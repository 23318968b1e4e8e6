/*
 * Handles the server reply to binding an account from the user center: the JSON reply is turned
 * into a string map, the SDK loading dialog is closed, and the flow branches on rescode. A
 * non-zero code shows an error dialog unless FennoLorSDK.checkErrorType reports it as handled.
 * Code "0" rebuilds the account record from userData, saves it through FennoLorSDK.mAccountInfo,
 * clears FennoLorSDK.is_bind_account_flag and may finish the calling screen. Only when the
 * top-level token and openid are both present does it refresh ZLBindAccountActivity and notify
 * FennoLorSDK.mListener.
 */
package com.fennolor.sdk.plugin;

import android.app.Activity;
import android.text.TextUtils;

import com.fennolor.sdk.constant.ErrorConstant;
import com.fennolor.sdk.http.HttpResponseListener;
import com.fennolor.sdk.http.ZLSDKStatusCode;
import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.LogUtil;
import com.fennolor.sdk.util.StringUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class UserCenterBindFennolorAccountResponse implements HttpResponseListener{

	private final static String TAG = UserCenterBindFennolorAccountResponse.class
			.getSimpleName();
	/**
	 * The screen that started the request; it owns every error dialog and is finished after a
	 * successful save unless it is FennoLorSDK.mContext.
	 */
	protected Activity mContext;
	public UserCenterBindFennolorAccountResponse(Activity context) {
		mContext = context;
	}

	@Override
	public void onResponse(String response) {
		LogUtil.LogD("UserCenterBindFennolorAccountResponse=" + response);
		Map<String, String> retMap = JSONUtil.getStringMap(response);
		// The dialog is closed before any branch, so it goes away for every reply, including one
		// with no rescode.
		FennoLorSDK.closeDailog();
		String retcode = retMap.get("rescode");
		// A missing or empty rescode falls through with nothing shown or saved.
		if (retcode == null || "".equals(retcode)) {
		} else if (!retcode.equals("0")) {
			String showtype = StringUtil
					.formatString(retMap.get("showtype"));
			// The conditional binds looser than the ORs, so the three-argument check is used only
			// for retcode "10170" with a non-empty showtype; for example, "10170" with showtype
			// "2" goes to checkErrorType(mContext, "10170", "2"), while "10072" always uses the
			// one-argument form. A dialog follows only when the chosen check returns false.
			if(showtype == null || TextUtils.isEmpty(showtype)||!"10170".equals(retcode)
					? !FennoLorSDK.checkErrorType(retcode):
					!FennoLorSDK.checkErrorType(mContext,retcode,showtype)

			){
				// For 10072 the server text in err_messige is shown verbatim when present;
				// otherwise it falls back to the same lookup as other codes.
				if ("10072".equals(retcode)) {
					String forbid_message = retMap.get("err_messige");
					if (forbid_message != null
							&& !"".equals(forbid_message)) {
						FennoLorSDK.showDailogError(mContext, forbid_message, "",
								null);
					} else {
						String errormsg = "";
						// messige is optional; without it GetErrorDesc receives an empty string.
						if(retMap.containsKey("messige"))
							errormsg = retMap.get("messige").toString();
						FennoLorSDK.showDailogError(mContext, ErrorConstant.GetErrorDesc(retcode, errormsg), "",
								null);
					}
				}else{
					String errormsg = "";
					if(retMap.containsKey("messige"))
						errormsg = retMap.get("messige").toString();
					FennoLorSDK.showDailogError(mContext, ErrorConstant.GetErrorDesc(retcode, errormsg), "",
							null);
					LogUtil.LogD("UserCenterBindFennolorAccountResponse  error: " + retcode);
				}
			}
		} else {
			try {
				String json = StringUtil
						.formatString(retMap.get("userData"));
				if (json == null || TextUtils.isEmpty(json)) {
					FennoLorSDK.showShortToast("GetAccountBindInfoResponse get userData is null!");
				} else {
					// userData must be an object whose first entry holds a JSON array of strings,
					// the first of which is the account object; an empty object makes iter.next()
					// throw, which the catch turns into a parameter_error dialog.
					Map<String, String> map = JSONUtil.getStringMap(json);
					Iterator<Map.Entry<String, String>> iter = map.entrySet()
							.iterator();
					Map.Entry<String, String> data_account = iter.next();
					String data_accountInfo = data_account.getValue();
					List<String> accountData = JSONUtil
							.getStringList(data_accountInfo);
					JSONObject objects = new JSONObject(accountData.get(0));
					// getString throws when a key is absent, so usertype, token, openid, showname
					// and showtype must all be present or nothing is saved.
					String accountTypeStr = StringUtil.formatString(objects
							.getString("usertype"));
					Map<String, String> accountmap = new HashMap<>();
					accountmap.put(
							"token",
							StringUtil.formatString(objects
									.getString("token")));
					// The stored userid is the nested openid, not a userid field.
					accountmap
							.put("userid",
									StringUtil.formatString(objects
											.getString("openid")));
					accountmap.put("usertype", accountTypeStr);
					accountmap.put("username", StringUtil.formatString(objects.getString("showname")));
					accountmap.put("showname",
							StringUtil.formatString(objects
									.getString("showname")));
					accountmap.put("showtype",
							StringUtil.formatString(objects
									.getString("showtype")));
					if (retMap.containsKey("userData"))
						accountmap.put("userData", StringUtil
								.formatString(retMap.get("userData")));
					// A non-numeric usertype makes Integer.valueOf throw before saving, so the
					// account map is discarded and the flag below stays set.
					FennoLorSDK.mAccountInfo.saveAccountInfo(Integer.valueOf(accountTypeStr), accountmap);
					// This compares references, so the calling screen is finished only when it is
					// not the activity held in FennoLorSDK.mContext.
					if(mContext != FennoLorSDK.mContext)
					{
						FennoLorSDK.finishActivity(mContext);
					}

					if(FennoLorSDK.is_bind_account_flag)
						FennoLorSDK.is_bind_account_flag=false;

					// These come from the top level of the reply, not from the nested account
					// object.
					String newToken = StringUtil
							.formatString(retMap.get("token"));
					String newOpenid = StringUtil
							.formatString(retMap.get("openid"));
					if (newToken == null || TextUtils.isEmpty(newToken) || newOpenid == null || TextUtils.isEmpty(newOpenid)) {
						FennoLorSDK.showShortToast("GetAccountBindInfoResponse get newToken or newOpenid is null!");
						LogUtil.LogE(TAG + "GetAccountBindInfoResponse get newToken or newOpenid is null!");
					} else {
						ZLBindAccountActivity.refreshShowActivity(json, newOpenid, newToken);
						if(FennoLorSDK.mListener != null)
						{
							JSONObject object = new JSONObject();
							object.put("openid",
									StringUtil.formatString(retMap.get("openid")));
							// This userid is the top-level field, whereas accountmap's userid came
							// from the nested openid.
							object.put("userid",
									StringUtil.formatString(retMap.get("userid")));
							object.put("token",
									StringUtil.formatString(retMap.get("token")));
							FennoLorSDK.mListener.onResponse(ZLSDKStatusCode.REFRESH_ACCOUNTINFO,object.toString());
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Exceptions raised by the listener call above also end here and show this dialog.
				FennoLorSDK.showDailogError(mContext,FennoLorSDK.getResourceString("parameter_error"), "", null);
			}
		}
	}

	@Override
	public void onError(String errorCode) {
		// errorCode is used as the resource name of the message to show.
		FennoLorSDK.showDailogError(mContext, FennoLorSDK.getResourceString(errorCode), "", null);
	}

}
