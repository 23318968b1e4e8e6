/*
 * Handles the reply to a signature request. On retcode "0" it saves "sig" and "life" in
 * FennoLorSDK.mAccountInfo, resumes the waiting listener, and sets FennoLorSDK.sdk_getsign_flag.
 * On a network error it asks HttpConstant.changeNextUrl for another server and calls getSignaInfo
 * again. When no server is left, it reports CONNECT_ERROR to FennoLorSDK.mListener, but only if no
 * signature has yet been obtained.
 */
package com.fennolor.sdk.plugin;

import android.app.Activity;

import com.fennolor.sdk.constant.ErrorConstant;
import com.fennolor.sdk.constant.HttpConstant;
import com.fennolor.sdk.http.HttpResponseListener;
import com.fennolor.sdk.http.ZLGetHttpInfoCallbackListener;
import com.fennolor.sdk.http.ZLSDKStatusCode;
import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.LogUtil;

import java.util.Map;

public class GetSignResponse implements HttpResponseListener {
	protected Activity mContext;
	/**
	 * Called only after sig and life have been saved, so it can read the new signature; it may be
	 * null.
	 */
	protected ZLGetHttpInfoCallbackListener zlGetHttpInfoCallbackListener;

	public GetSignResponse(Activity context, final ZLGetHttpInfoCallbackListener zlGetHttpInfoCallbackListener) {
		mContext = context;
		this.zlGetHttpInfoCallbackListener = zlGetHttpInfoCallbackListener;
	}

	@Override
	public void onResponse(String value) {
		LogUtil.LogD("GetSignResponse=" + value);
		Map<String, String> retMap = JSONUtil.getStringMap(value);
		FennoLorSDK.closeDailog();
		String retcode = retMap.get("retcode");
		if (retcode == null || "".equals(retcode)) {
			// A missing retcode reaches mListener as SERVER_CALLBACK_ERROR only while
			// sdk_getsign_flag is still false.
			if(!FennoLorSDK.sdk_getsign_flag && FennoLorSDK.mListener != null) {
				FennoLorSDK.mListener.onResponse(ZLSDKStatusCode.SERVER_CALLBACK_ERROR, "getSignaInf call back error!");
			}
		} else {
			if (!retcode.equals("0")) {
				if(!FennoLorSDK.checkErrorType(retcode)){
					String strErr = "";
					if(retMap.containsKey("errormsg")){
						strErr = retMap.get("errormsg").toString();
					}
					FennoLorSDK.showDailogError(mContext, ErrorConstant.GetErrorDesc(retcode, strErr), "", null);
					LogUtil.LogD("GetSignResponse error: " + retcode);
				}
			} else {
				try {
					// Saved before the listener runs, because callers such as the captcha flow
					// read getLocalSignature() inside it.
					FennoLorSDK.mAccountInfo.SaveSignature(retMap.get("sig"));
					FennoLorSDK.mAccountInfo.SaveSignLife(retMap.get("life"));

					if(zlGetHttpInfoCallbackListener!=null){
						zlGetHttpInfoCallbackListener.onResponse();
					}
				
					// Set after the listener has run; once it is true, later failures are no
					// longer reported to mListener.
					if(!FennoLorSDK.sdk_getsign_flag) {
						FennoLorSDK.sdk_getsign_flag = true;
					}
							
				} catch (Exception e) {
					e.printStackTrace();
					FennoLorSDK.showDailogError(mContext, FennoLorSDK.getResourceString("parameter_error"), "", null);
				}
			}
		}
	}


	@Override
	public void onError(String value) {
		FennoLorSDK.closeDailog();

		// A true result leads to a fresh getSignaInfo call against the next URL; a false result
		// ends the retries and reports CONNECT_ERROR with the current server index as text.
		if(!HttpConstant.changeNextUrl()){
			if (!FennoLorSDK.sdk_getsign_flag && FennoLorSDK.mListener != null) {
				FennoLorSDK.mListener.onResponse(ZLSDKStatusCode.CONNECT_ERROR,String.valueOf(HttpConstant.getZlSvrIndex()));
			}
			LogUtil.LogD("GetSignResponse getsign onError！");
		}else {
			FennoLorSDK.getSignaInfo();
		}

	}
}
