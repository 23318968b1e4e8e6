/*
 * Turns the server's reply to a receipt check into a boolean for a ZLCompleteCallback.
 * ZLGooglePay.checkGooglePayErrorCode decides success: true completes with true, and false
 * completes with false. A false result then shows an error dialog unless checkErrorType claims the
 * code. A network error completes with false and shows a dialog from the resource named by the
 * error code.
 */
package com.fennolor.sdk.plugin;

import android.app.Activity;
import android.content.Context;

import com.fennolor.sdk.constant.ErrorConstant;
import com.fennolor.sdk.http.HttpResponseListener;
import com.fennolor.sdk.http.ZLCompleteCallback;
import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.LogUtil;

import java.util.Map;

public class CheckGoogleReceiptResponse implements HttpResponseListener{
	private static final String TAG = CheckGoogleReceiptResponse.class.getSimpleName();

	private ZLCompleteCallback mBillingPayCallback;
	private Context mContext;
	public CheckGoogleReceiptResponse(Context context,ZLCompleteCallback billingPayCallback){
		mBillingPayCallback = billingPayCallback;
		mContext = context;
	}
	
	@Override
	public void onResponse(String info) {
		LogUtil.LogE(TAG + "onResponse info:"+info);
		LogUtil.LogD("CheckGoogleReceiptResponse=" + info);
		Map<String, String> resultMap = JSONUtil.getStringMap(info);
	
		String retcode = resultMap.get("retcode").toString();
		
		if(retcode != null && !"".equals(retcode)){
			
			if(!ZLGooglePay.getInstance().checkGooglePayErrorCode(retcode)){
				
				//订单校验失败
				onRequestEnd(false);
				
				// The callback has already received false before any dialog is shown.
				if(!FennoLorSDK.checkErrorType(retcode)){
					String errormsg = "";
					if(resultMap.containsKey("errormsg"))
						errormsg = resultMap.get("errormsg").toString();
		
					FennoLorSDK.showDailogError((Activity)mContext, ErrorConstant.GetErrorDesc(retcode, errormsg),"", null);
					LogUtil.LogE("CheckGoogleReceiptResponse error: " + retcode);
				}

			}else{
				//订单校验成功
				onRequestEnd(true);
			}
		}
		
	}

	@Override
	public void onError(String errorCode) {
		LogUtil.LogE(TAG + "onError errorCode:"+errorCode);
		onRequestEnd(false);
		FennoLorSDK.showDailogError((Activity)mContext, FennoLorSDK.getResourceString(errorCode),"", null);
	}

	/**
	 * A null callback is allowed and simply skipped.
	 */
	private void onRequestEnd(boolean result) {
		if (mBillingPayCallback != null) {
			mBillingPayCallback.onComplete(result);
		}
	}
}
