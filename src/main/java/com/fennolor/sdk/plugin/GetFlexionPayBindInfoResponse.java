/*
 * Handles the reply that binds an order to a FlexionUtils payment. On retcode "0" it reads the
 * bill, order and product ids plus amount and currency, then schedules FlexionUtils.flexionPay on
 * the main thread. It also records bill_id in the shared current pay info, but only when every
 * field is non-empty and that pay info's pay_type is "flexionpay". Other codes show an error
 * dialog unless checkErrorType handles them; network errors are logged and shown.
 */
package com.fennolor.sdk.plugin;

import android.app.Activity;

import com.fennolor.sdk.constant.ErrorConstant;
import com.fennolor.sdk.http.HttpResponseListener;
import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.LogUtil;
import com.fennolor.sdk.util.StringUtil;

import java.util.Map;

public class GetFlexionPayBindInfoResponse implements HttpResponseListener {
	protected Activity mContext;
	protected ZLPayInfo mZLPayInfo;
	
	public GetFlexionPayBindInfoResponse(Activity context, ZLPayInfo zlPayInfo) {
		this.mContext = context;
		this.mZLPayInfo = zlPayInfo;
	}
	
	@Override
	public void onResponse(String value) {
		LogUtil.LogD("GetFlexionPayBindInfoResponse=" + value);
		final Map<String, String> retMap = JSONUtil.getStringMap(value);
		FennoLorSDK.closeDailog();
		String retcode = retMap.get("retcode").toString();
		if (retcode == null || "".equals(retcode)) {
			// 服务器返回错误
		} else {
			if (!retcode.equals("0")) {
				if(!FennoLorSDK.checkErrorType(retcode)){
					String strErr = "";
					if(retMap.containsKey("errormsg")){
						strErr = retMap.get("errormsg").toString();
					}
					FennoLorSDK.showDailogError(mContext, ErrorConstant.GetErrorDesc(retcode, strErr), "", null);
					LogUtil.LogE("GetFlexionPayBindInfoResponse error: " + retcode);
					return;
				}
			} else {
				try {
					final String bill_id = StringUtil.formatString(retMap.get("bill_id"));
					final String order_id = StringUtil.formatString(retMap.get("order_id"));
					final String product_id = StringUtil.formatString(retMap.get("product_id"));
					final String amount = StringUtil.formatString(retMap.get("amount"));
					final String currency = StringUtil.formatString(retMap.get("currency"));
					StringUtil.formatString(retMap.get("ext_info"));
						// flexionPay is scheduled even when some fields are empty; only the
						// bill_id bookkeeping below checks them.
						FennoLorSDK.runOnMainThread(new Runnable() {
							public void run() {
								FlexionUtils.getInstance().flexionPay(mContext,product_id, bill_id,order_id);
							}
						});
						// bill_id is stored only when all five values are non-empty and pay_type
						// equals "flexionpay". Otherwise the current pay info is left as it was. A
						// map without "pay_type" throws on equals and reaches the catch.
						if (FennoLorSDK.get_curPayInfo() != null) {
							if(bill_id!=null && !bill_id.equals("") && order_id!=null && !order_id.equals("") && product_id!=null && !product_id.equals("")
									&&amount!=null && !amount.equals("") && currency!=null && !currency.equals("")
									&& FennoLorSDK.get_curPayInfo().get("pay_type").equals("flexionpay")) {
								FennoLorSDK.get_curPayInfo().put("bill_id", bill_id);
							}
						}
				} catch (Exception e) {
					// Any exception in the success path shows parameter_error; the dialog was
					// already closed above.
					e.printStackTrace();
					FennoLorSDK.showDailogError(mContext, FennoLorSDK.getResourceString("parameter_error"), "", null);
				}
			}
		}
	}
	
	@Override
	public void onError(String value) {
		// Logged as an error, then the value is used as a string resource name for the dialog
		// text.
		LogUtil.LogE("GetFlexionPayBindInfoResponse " + value);
		String errorMsg = FennoLorSDK.getResourceString(value);
		
		FennoLorSDK.showDailogError(mContext, errorMsg, "", null);
	}
}
