package com.fennolor.sdk.http;

/**
 * The game's pay listener: PAY_SUCCESS, PAY_FAIL or PAY_CANCEL with the bill and order ids.
 */
public interface ZLPayCallbackListener {
	void onResponse(int code, String billId, String orderId);
}
