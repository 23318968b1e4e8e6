/*
 * Handles the server's reply to a third-party platform login by parsing the JSON body into a
 * string map, closing the loading dialog and then choosing a branch on "rescode". A code of "0"
 * builds an account map from the reply, saves it under the numeric usertype, marks the SDK logged
 * in, finishes the calling activity when it is not the SDK's own and shows the login notice. Other
 * codes go first to FennoLorSDK.checkErrorType, then to special handling for 10072, and otherwise
 * to an error dialog built by ErrorConstant. Transport failures arrive through onError instead.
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
 * 第三方平台结合流程的网络请求回调
 *
 */
public class ThirdSDKLoginResponse implements HttpResponseListener {
	

	private String code;
	private String token;
	/**
	 * Activity used as the parent of every error dialog, and compared with FennoLorSDK.mContext to
	 * decide whether it must be finished after a successful login.
	 */
	protected Activity mContext;
	private String platform;
	
	

	public ThirdSDKLoginResponse(Activity context,String code,String token,String platformname) {
		this.code = code;
		this.token = token;
		mContext = context;
		platform = platformname;
	}

	/**
	 * 返回结果
	 */
	@Override
	public void onResponse(String response) {
		LogUtil.LogD("ThirdSDKLoginResponse=" + response);
		
		Map<String, String> retMap = JSONUtil.getStringMap(response);
		
		// The dialog is closed before any branch, so every outcome dismisses it, including the
		// silent return when rescode is missing.
		FennoLorSDK.closeDailog();
		
		String retcode = retMap.get("rescode");
		// A missing or empty rescode ends handling with no message to the user.
		if (retcode == null || "".equals(retcode)) { //验证返回码,如果异常，直接返回
			return;
		} else if (!retcode.equals("0")) { // 验证返回结果是否是错误
			// A true result means checkErrorType has already dealt with the code, so returning
			// here avoids showing a second dialog.
			if( FennoLorSDK.checkErrorType(retcode) ){   //登录区域和登录IP的错误 在 checkErrorType 中处理
				return;
			}else if("10072".equals(retcode)){   //处理被禁止登录的信息
				
				String forbid_message  = retMap.get("err_messige");
				// When err_messige is absent or empty, the message falls back to ErrorConstant's
				// text for 10072 combined with "messige" (or "" when that key is missing).
				if(forbid_message == null || "".equals(forbid_message)){
					String errormsg = "";
					if(retMap.containsKey("messige")){
						errormsg = retMap.get("messige").toString();
					}
					FennoLorSDK.showDailogError(mContext, ErrorConstant.GetErrorDesc(retcode, errormsg), "", null);
				}else{
					FennoLorSDK.showDailogError(mContext, forbid_message, "", null);
				}
			}else{
				String errormsg = "";
				if(retMap.containsKey("messige")){
					errormsg = retMap.get("messige").toString();
				}
				FennoLorSDK.showDailogError(mContext, ErrorConstant.GetErrorDesc(retcode, errormsg), "", null);
				LogUtil.LogD("ThirdSDKLoginResponse error: " + retcode);
			}
			
		} else {
			try {
				
				String accountTypeStr = StringUtil.formatString(retMap.get("usertype"));
				
				Map<String, String> accountmap = new HashMap<String, String>();
				accountmap.put("token", StringUtil.formatString(retMap.get("token")));
				// The server's openid becomes the local "userid", and the server's "userid" is
				// stored separately as "uni_userid".
				accountmap.put("userid", StringUtil.formatString(retMap.get("openid")));
				accountmap.put("usertype", accountTypeStr);
				accountmap.put("username", StringUtil.formatString(retMap.get("showname")));
				accountmap.put("showname", StringUtil.formatString(retMap.get("showname")));
				accountmap.put("showtype", StringUtil.formatString(retMap.get("showtype")));
				accountmap.put("uni_userid", StringUtil.formatString(retMap.get("userid")));

				if (retMap.containsKey("userData")) {
					accountmap.put("userData", StringUtil.formatString(retMap.get("userData")));
				}
				// A non-numeric usertype makes Integer.valueOf throw before anything is saved, and
				// the catch below then shows parameter_error.
				FennoLorSDK.mAccountInfo.saveAccountInfo(Integer.valueOf(accountTypeStr), accountmap);
				FennoLorSDK.mAccountInfo.setIsLogined(true);
				
				// Reference comparison: only an activity other than the SDK's main one is
				// finished.
				if( mContext != FennoLorSDK.mContext ){
					FennoLorSDK.finishActivity(mContext);
				}

				//显示登录提示信息
				int showtype = Integer.valueOf(StringUtil.formatString(retMap.get("showtype")));
				String username = StringUtil.formatString(retMap.get("showname"));
				AccountKey accountKey = FennoLorSDK.mAccountInfo.getCurAccount();
				FennoLorSDK.showLoginDailog(showtype, username,accountKey);
				
			} catch (Exception ex) {
				// Any failure while building or saving the account ends here with a generic
				// parameter_error dialog.
				ex.printStackTrace();
				FennoLorSDK.showDailogError(mContext, FennoLorSDK.getResourceString("parameter_error"), "", null);
			}
		}

	}

	/**
	 * 返回错误
	 */
	@Override
	public void onError(String errorCode) {
		LogUtil.LogD("ThirdSDKLoginResponse\u3000errorCode=" + errorCode);
		// The error code doubles as the resource-string key for the dialog text.
		FennoLorSDK.showDailogError(mContext,
				FennoLorSDK.getResourceString(errorCode), "", null);
	}


}
