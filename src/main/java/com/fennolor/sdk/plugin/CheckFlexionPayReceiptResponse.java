/*
 * Handles the server's reply to a receipt check for one Purchase, parsing the JSON into a string
 * map. On retcode "0" it posts PAY_SUCCESS with bill_id and order_id to FennoLorSDK.mPayListener
 * on the main thread, then consumes the purchase through FlexionUtils. Other retcodes that
 * checkErrorType does not claim either consume the purchase (10044) or show an ErrorConstant
 * dialog. Network errors show a dialog from the resource named by the error code.
 */
package com.fennolor.sdk.plugin;

import android.app.Activity;
import android.content.Context;

import com.flexionmobile.sdk.billing.Purchase;
import com.fennolor.sdk.constant.ErrorConstant;
import com.fennolor.sdk.http.HttpResponseListener;
import com.fennolor.sdk.http.ZLSDKStatusCode;
import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.LogUtil;

import java.util.Map;

public class CheckFlexionPayReceiptResponse implements HttpResponseListener{
	private static final String TAG = CheckFlexionPayReceiptResponse.class.getSimpleName();
	private Purchase curPurchase;
	/**
	 * Dialogs cast this to Activity, so callers must pass an Activity.
	 */
	private Context mContext;
	public CheckFlexionPayReceiptResponse(Context context,Purchase purchase){
		curPurchase = purchase;
		mContext = context;
	}
	@Override
	public void onResponse(String info) {
		LogUtil.LogE(TAG + "onResponse info:"+info);
		LogUtil.LogD("CheckFlexionPayReceiptResponse=" + info);
		Map<String, String> resultMap = JSONUtil.getStringMap(info);
	
		String retcode = resultMap.get("retcode").toString();
		
		if(retcode != null && !"".equals(retcode)){
			
			if(!retcode.equals("0")){
				// When checkErrorType returns true, this listener does nothing further for that
				// code.
				if(!FennoLorSDK.checkErrorType(retcode)){
					if(retcode.equals("10044")){
						FlexionUtils.getInstance().consumeSuccessedPurchase(curPurchase);
					}else{
						String errormsg = "";
						if(resultMap.containsKey("errormsg"))
							errormsg = resultMap.get("errormsg").toString();
		
						FennoLorSDK.showDailogError((Activity)mContext, ErrorConstant.GetErrorDesc(retcode, errormsg),"", null);
						LogUtil.LogE("CheckFlexionPayReceiptResponse error: " + retcode);
					}
				}
			}else{
				//订单校验成功的时候再进行消耗
				try{
					// If order_id or bill_id is missing, the exception is caught and the listener
					// is never told, but the purchase is still consumed below.
					final String order_id = resultMap.get("order_id").toString();
					final String bill_id = resultMap.get("bill_id").toString();
					  // Only the listener call is posted to the main thread; the final locals
					  // carry the ids into it.
					  FennoLorSDK.runOnMainThread(new Runnable() {
						  public void run() {
							  if(FennoLorSDK.mPayListener != null ){
								  FennoLorSDK.mPayListener.onResponse(ZLSDKStatusCode.PAY_SUCCESS, bill_id, order_id);
	                    	  }
						  }
					  });
				}catch(Exception e){ 
					e.printStackTrace();
					LogUtil.LogE("");
				}
				
				// This runs right after posting, so consumption may happen before the listener
				// runs.
				FlexionUtils.getInstance().consumeSuccessedPurchase(curPurchase);
			}
		}
		
	}

	@Override
	public void onError(String errorCode) {
		LogUtil.LogE(TAG + "onError errorCode:"+errorCode);
		// errorCode is used as a resource name to look up the dialog text.
		FennoLorSDK.showDailogError((Activity)mContext, FennoLorSDK.getResourceString(errorCode),"", null);
	}

}
