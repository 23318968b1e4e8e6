package com.fennolor.sdk.plugin;

import android.app.Activity;

import com.fennolor.sdk.http.HttpResponseListener;
import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.LogUtil;

import java.util.Map;

/**
 * Reply to cancelling an unfinished bill. It runs in the background, so failures are only logged,
 * apart from the errors checkErrorType handles for every request.
 */
public class CancelBillResponse implements HttpResponseListener {
	private static final String TAG = CancelBillResponse.class.getSimpleName();
	protected Activity mContext;

	public CancelBillResponse(Activity context) {
		mContext = context;
	}

	@Override
	public void onResponse(String value) {
		LogUtil.LogD(TAG + "=" + value);
		Map<String, String> retMap = JSONUtil.getStringMap(value);
		String retcode = retMap.get("retcode");
		if ("0".equals(retcode)) {
			LogUtil.LogI(TAG + " bill cancelled");
		} else if (!FennoLorSDK.checkErrorType(retcode)) {
			LogUtil.LogE(TAG + " error: " + retcode + " " + retMap.get("errormsg"));
		}
	}

	@Override
	public void onError(String value) {
		LogUtil.LogE(TAG + " onError: " + value);
	}
}
