/*
 * Handles the server's reply to an account-bind-info request. onResponse first closes the SDK
 * dialog. On rescode 0 it either opens ZLBindAccountActivity with the returned userData or reports
 * fresh account credentials to FennoLorSDK.mListener, as the showBindActivityFlag chosen at
 * construction decides. Non-zero codes become error dialogs.
 */
package com.fennolor.sdk.plugin;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.fennolor.sdk.constant.ErrorConstant;
import com.fennolor.sdk.http.HttpResponseListener;
import com.fennolor.sdk.http.ZLSDKStatusCode;
import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.LogUtil;
import com.fennolor.sdk.util.StringUtil;

import java.util.Map;

import org.json.JSONObject;

public class GetAccountBindInfoResponse implements HttpResponseListener {

	protected Activity mContext;
	protected boolean showBindActivityFlag = false;
	protected String curToken = "";
	protected String curOpenId = "";

	/**
	 * Leaves showBindActivityFlag false, so a successful reply goes to the listener instead of
	 * opening the activity.
	 */
	public GetAccountBindInfoResponse(Activity mContext,String token,String openId) {
		this.mContext = mContext;
		curOpenId = openId;
		curToken = token;
	}
	
	public GetAccountBindInfoResponse(Activity mContext,boolean showBindActivityFlag,String token,String openId) {
		this.mContext = mContext;
		this.showBindActivityFlag = showBindActivityFlag;
		curOpenId = openId;
		curToken = token;
	}

	@Override
	public void onResponse(String paramString) {
		LogUtil.LogD("GetAccountBindInfoResponse received");
		Map<String, String> retMap = JSONUtil.getStringMap(paramString);
		FennoLorSDK.closeDailog();
		String retcode = retMap.get("rescode");
		// A missing or empty rescode ends handling silently, after the dialog has already been
		// closed.
		if (retcode == null || "".equals(retcode)) {
			return;
		}
		if (!retcode.equals("0")) {
			// Codes for which FennoLorSDK.checkErrorType returns true get no dialog here.
			if(!FennoLorSDK.checkErrorType(retcode)){
				if ("10072".equals(retcode)) {//账号已经被封
					// For 10072 the server's err_messige text is shown as is when present;
					// otherwise the same messige-based lookup as other codes is used.
					String forbid_message = retMap.get("err_messige");
					if(forbid_message!=null&&!"".equals(forbid_message)){//封停信息
						FennoLorSDK.showDailogError(mContext, forbid_message,"", null);
					}else{//没有封停信息
						String errormsg = "";
						if (retMap.containsKey("messige")) {
							errormsg = retMap.get("messige").toString();
						}
						FennoLorSDK.showDailogError(mContext,
								ErrorConstant.GetErrorDesc(retcode, errormsg),"", null);
					}
				} else {
					String errormsg = "";
					if (retMap.containsKey("messige")) {
						errormsg = retMap.get("messige").toString();
					}
					FennoLorSDK.showDailogError(mContext,
							ErrorConstant.GetErrorDesc(retcode, errormsg),"", null);
	
					LogUtil.LogD("GetAccountBindInfoResponse  error: "+ retcode);
				}
			}
		}else {
			try{
				String accountBindInfo = retMap.get("userData");
				accountBindInfo = StringUtil.formatString(accountBindInfo);
				if (accountBindInfo != null && !TextUtils.isEmpty(accountBindInfo)) {
					if(showBindActivityFlag){
						//需要打开一个Activity界面
						Intent intent = new Intent(FennoLorSDK.mContext,ZLBindAccountActivity.class);
						// The activity gets the openid and token given to the constructor, while
						// the listener path below uses the openid, userid and token from the
						// reply.
						intent.putExtra("userData", accountBindInfo);
						intent.putExtra("openid", curOpenId);
						intent.putExtra("token", curToken);
						FennoLorSDK.mContext.startActivity(intent);
					}else{
						if (FennoLorSDK.mListener != null){
							JSONObject jsonInfo = new JSONObject();
							jsonInfo.put("openid", StringUtil.formatString(retMap.get("openid")));
							jsonInfo.put("userid", StringUtil.formatString(retMap.get("userid")));
							jsonInfo.put("token", StringUtil.formatString(retMap.get("token")));
							//不需要打开Activity界面直接回调给游戏即可
							FennoLorSDK.mListener.onResponse(ZLSDKStatusCode.REFRESH_ACCOUNTINFO, jsonInfo.toString());
						}
					}
				}else{
					FennoLorSDK.showShortToast("GetAccountBindInfoResponse get userData is null!");
				}
			}catch(Exception e){
				// Any exception in the success path, including a JSONException from put or a
				// failed activity start, ends in the generic parameter error dialog.
				e.printStackTrace();
				FennoLorSDK.showDailogError(mContext,
						FennoLorSDK
						.getResourceString("parameter_error"),
						"", null);
			}
		}
	}

	@Override
	public void onError(String errorCode) {
		// errorCode is used directly as a string resource name for the shown message.
		FennoLorSDK
				.showDailogError(mContext,
						FennoLorSDK.getResourceString(errorCode),
						"", null);
	}

}
