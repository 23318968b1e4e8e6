/*
 * Handles the server's reply to an account unbind by running the same rescode checks as the login
 * reply, then, on "0", rebuilding the current account from the "userData" JSON. From userData it
 * takes the first entry, parses its value as a JSON list and reads token, openid, usertype,
 * showname and showtype from the list's first object. It saves those fields as an account, tells
 * FennoLorSDK.mListener with REFRESH_ACCOUNTINFO, requires the top-level token and openid to
 * refresh ZLBindAccountActivity, and finally removes the first stored account whose show name
 * equals the name given to the constructor. Any parse or lookup failure ends in a parameter_error
 * dialog.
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 获取指定游戏的账户绑定信息
 * 
 */
public class UnBindAccountResponse implements HttpResponseListener {

	protected Activity mContext;
	
	private static final String TAG = UnBindAccountResponse.class.getSimpleName();
	
	//需要删除的显示名称
	protected String userName = "";

	/**
	 * showName is the display name whose local account entry is removed on success; null or empty
	 * skips the removal.
	 */
	public UnBindAccountResponse(Activity context,String showName) {
		mContext = context;
		userName = showName;
	}

	/**
	 * 返回结果
	 */
	@Override
	public void onResponse(String response) {
		LogUtil.LogD("GetAccountBindInfoResponse=" + response);
		
		Map<String, String> retMap = JSONUtil.getStringMap(response);
		
		// Closed before branching, so the silent return on a missing rescode also dismisses it.
		FennoLorSDK.closeDailog();
		
		String retcode = retMap.get("rescode");
		if (retcode == null || "".equals(retcode)) { //验证返回码,如果异常，直接返回
			return;
		} else if (!retcode.equals("0")) { // 验证返回结果是否是错误
			if( FennoLorSDK.checkErrorType(retcode) ){   //登录区域和登录IP的错误 在 checkErrorType 中处理
				return;
			}else if("10072".equals(retcode)){   //处理被禁止登录的信息
				
				String forbid_message  = retMap.get("err_messige");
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
				LogUtil.LogD("GetAccountBindInfoResponse  error: " + retcode);
			}
			
		} else {
			try {
				String accountBindInfo = StringUtil.formatString(retMap.get("userData")); //绑定的账号信息
				// An empty userData stops handling with a toast and leaves the stored accounts
				// unchanged.
				if(accountBindInfo == null || TextUtils.isEmpty(accountBindInfo)){
					FennoLorSDK.showShortToast("GetAccountBindInfoResponse get userData is null!");
					return;
				}


				Map<String,String> accountMap = JSONUtil.getStringMap(accountBindInfo);
				// 取第一个绑定平台的账号信息
				Iterator<Map.Entry<String,String>> entryIterator = accountMap.entrySet().iterator();
				// Which entry comes first depends on the Map returned by getStringMap; an empty
				// map makes next() throw, which reaches the catch below.
				String accountInfo = entryIterator.next().getValue();

				List<String> accountData = JSONUtil.getStringList(accountInfo);
				// An empty list makes get(0) throw, and getString throws JSONException for an
				// absent key; both are caught below.
				JSONObject accountObject = new JSONObject(accountData.get(0));
				String token  = accountObject.getString("token");
				String openid =  accountObject.getString("openid");

				if(token == null || TextUtils.isEmpty(token) || openid == null || TextUtils.isEmpty(openid)){
					FennoLorSDK.showShortToast("GetAccountBindInfoResponse get token or openid is null!");
					LogUtil.LogE(TAG + "GetAccountBindInfoResponse get token or openid is null!");
					return;
				}
				String accountTypeStr = StringUtil.formatString(accountObject.getString("usertype"));
				Map<String, String> accountmap = new HashMap<String, String>();
				accountmap.put("token", token);
				accountmap.put("userid", openid);
				accountmap.put("usertype",accountTypeStr);
				accountmap.put("username", StringUtil.formatString(accountObject.getString("showname")));
				accountmap.put("showname", StringUtil.formatString(accountObject.getString("showname")));
				accountmap.put("showtype", StringUtil.formatString(accountObject.getString("showtype")));

				// The whole userData string is stored with the account as well as the fields taken
				// from it.
				if (retMap.containsKey("userData")) {
					accountmap.put("userData", StringUtil.formatString(retMap.get("userData")));
				}
				// Integer.valueOf throws on a non-numeric usertype, which leads to the
				// parameter_error dialog.
				FennoLorSDK.mAccountInfo.saveAccountInfo(Integer.valueOf(accountTypeStr), accountmap);

				if(FennoLorSDK.mListener != null){
					// The listener receives the openid and token from userData, with userid always
					// sent as "".
					String userid ="";
					JSONObject object = new JSONObject();
					object.put("openid",openid);
					object.put("userid",userid);
					object.put("token",token);
					FennoLorSDK.mListener.onResponse(ZLSDKStatusCode.REFRESH_ACCOUNTINFO, object.toString());
				}

				// These top-level values are separate from those inside userData; because the
				// account is already saved and the listener already told, a missing value here
				// stops only the screen refresh and the local removal.
				String newToken = StringUtil.formatString(retMap.get("token"));
				String newOpenid = StringUtil.formatString(retMap.get("openid"));
				if(newToken == null || TextUtils.isEmpty(newToken) || newOpenid == null || TextUtils.isEmpty(newOpenid)){
					FennoLorSDK.showShortToast("GetAccountBindInfoResponse get newToken or newOpenid is null!");
					LogUtil.LogE(TAG + "GetAccountBindInfoResponse get newToken or newOpenid is null!");
					return;
				}

				//刷新显示绑定的账号界面
				ZLBindAccountActivity.refreshShowActivity(accountBindInfo,newOpenid,newToken);

				// With no name to remove, handling ends after the refresh.
				if(userName == null || TextUtils.isEmpty(userName)){
					return;
				}
				//删除本地数据库相应的显示
				final List<AccountKey> list = FennoLorSDK.mAccountInfo.getAccountList();
				// Only the first account whose show name matches is removed; the loop stops there.
				for(AccountKey key : list){
					final String name = FennoLorSDK.mAccountInfo.getShowName(key);
					if(name !=  null && userName.equals(name)){
						FennoLorSDK.mAccountInfo.removeAccountType(key);
						break;
					}
				}
			} catch (Exception ex) {
				// Every exception from the success branch lands here, after any steps that already
				// completed.
				ex.printStackTrace();
				FennoLorSDK.showDailogError(mContext, FennoLorSDK.getResourceString("parameter_error"), "", null);
				LogUtil.LogE(TAG + "GetAccountBindInfoResponse get userData params error!");
			}
		}

	}

	/**
	 * 返回错误
	 */
	@Override
	public void onError(String errorCode) {
		// The error code is used as the resource-string key; unlike the login reply, nothing is
		// logged.
		FennoLorSDK.showDailogError(mContext,
				FennoLorSDK.getResourceString(errorCode), "", null);
	}
}
