/*
 * Handles the reply that binds an order to a ZLGooglePay purchase. On retcode "0" it decrypts the
 * server's encrypted public key with the app key and reads the bill, order and product ids, amount
 * and currency. It then starts ZLGooglePay.pay on the main thread and records bill_id in the
 * shared current pay info. An empty decrypted key aborts the purchase: activities are cleared and
 * a toast is shown. Non-zero codes show an error dialog unless checkErrorType handles them.
 */
package com.fennolor.sdk.plugin;

import android.app.Activity;

import com.fennolor.sdk.constant.ErrorConstant;
import com.fennolor.sdk.constant.HttpConstant;
import com.fennolor.sdk.http.HttpResponseListener;
import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.LogUtil;
import com.fennolor.sdk.util.RSAUtil;
import com.fennolor.sdk.util.StringUtil;

import java.util.Map;

public class GetGooglePayBindInfoResponse implements HttpResponseListener {
	protected Activity mContext;
	protected ZLPayInfo mZLPayInfo;
	
	public GetGooglePayBindInfoResponse(Activity context, ZLPayInfo zlPayInfo) {
		this.mContext = context;
		this.mZLPayInfo = zlPayInfo;
	}
	
	@Override
	public void onResponse(String value) {
		LogUtil.LogD("GetGooglePayBindInfoResponse=" + value);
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
					LogUtil.LogE("GetGooglePayBindInfoResponse error: " + retcode);
					return;
				}
			} else {
				try {
					final String encrypted_publickey = StringUtil.formatString(retMap.get("encrypted_publickey"));
					// The key arrives encrypted, and RSAShortDecode with the app key gives the
					// public key passed to pay; an exception here lands in the catch and shows
					// parameter_error.
					final String publickey = RSAUtil.RSAShortDecode(HttpConstant.getAppKey(),encrypted_publickey);
					final String bill_id = StringUtil.formatString(retMap.get("bill_id"));
					final String order_id = StringUtil.formatString(retMap.get("order_id"));
					final String product_id = StringUtil.formatString(retMap.get("product_id"));
					final String amount = StringUtil.formatString(retMap.get("amount"));
					final String currency = StringUtil.formatString(retMap.get("currency"));
					// A null or empty key stops the flow before pay is called, and it is reported
					// by toast rather than by dialog.
					if(publickey == null || publickey.equals(""))
					{
						FennoLorSDK.clearActivitys();
						FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("error_pay_server"));
					}
					else
					{
						FennoLorSDK.runOnMainThread(new Runnable() {
							public void run() {
								// pay gets the product id, the decrypted public key and the bill
								// id; order_id, amount and currency are used only in the check
								// below.
								ZLGooglePay.getInstance().pay(mContext,product_id, publickey, bill_id);
							}
						});
						// bill_id is stored only when all five values are non-empty and the
						// current pay_type equals "googlepay"; otherwise the pay info is left
						// unchanged.
						if (FennoLorSDK.get_curPayInfo() != null) {
							if(bill_id!=null && !bill_id.equals("") && order_id!=null && !order_id.equals("") && product_id!=null && !product_id.equals("")
									&&amount!=null && !amount.equals("") && currency!=null && !currency.equals("")
									&& FennoLorSDK.get_curPayInfo().get("pay_type").equals("googlepay")) {
								FennoLorSDK.get_curPayInfo().put("bill_id", bill_id);
							}
						}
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
		// Logged as an error, then the value is used as a string resource name for the dialog
		// text.
		LogUtil.LogE("GetGooglePayBindInfoResponse " + value);
		String errorMsg = FennoLorSDK.getResourceString(value);
		
		FennoLorSDK.showDailogError(mContext, errorMsg, "", null);
	}
}
