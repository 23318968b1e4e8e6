package com.fennolor.sdk.constant;

import com.fennolor.sdk.plugin.FennoLorSDK;

/**
 * Texts for the account server's error codes: the string resource "error_code_<code>" for the
 * codes the SDK knows, otherwise the server's own message.
 */
public class ErrorConstant {

	public static String GetErrorDesc(String code, String serverMsg) {
		String name = "error_code_" + code;
		if (FennoLorSDK.getResourceId(name, "string") != 0) {
			return FennoLorSDK.getResourceString(name);
		}
		if (serverMsg != null && !serverMsg.isEmpty()) {
			return serverMsg;
		}
		return FennoLorSDK.getResourceString("error_code_unknown") + " " + code;
	}
}
