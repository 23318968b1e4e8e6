package com.fennolor.sdk.constant;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * The game's app id and key, and the account server's URLs with their host names. Requests go to
 * the URL at the current index; changeNextUrl moves on to the next one.
 */
public class HttpConstant {
	private static String zlAppId = "";
	private static String appKey = "";
	private static ArrayList<String> svrUrls = new ArrayList<String>();
	private static ArrayList<String> svrHosts = new ArrayList<String>();
	private static int svrIndex = 0;
	private static String agreementUrl = "";

	/**
	 * cpInfo holds "zl_appId" and "app_key"; hosts[i] is the host name of urls[i].
	 */
	public static void init(Hashtable<String, String> cpInfo, ArrayList<String> urls, ArrayList<String> hosts) {
		zlAppId = cpInfo.get("zl_appId");
		appKey = cpInfo.get("app_key");
		svrUrls = new ArrayList<String>(urls);
		svrHosts = new ArrayList<String>(hosts);
		svrIndex = 0;
	}

	public static String getZlAppId() {
		return zlAppId;
	}

	/**
	 * The account server's RSA public key, Base64 of its X.509 encoding.
	 */
	public static String getAppKey() {
		return appKey;
	}

	public static String getZlSvrUrl() {
		return svrIndex < svrUrls.size() ? svrUrls.get(svrIndex) : "";
	}

	public static String getZlSvrHost() {
		return svrIndex < svrHosts.size() ? svrHosts.get(svrIndex) : "";
	}

	public static int getZlSvrIndex() {
		return svrIndex;
	}

	/**
	 * Moves to the next URL; false, staying on the last one, when none is left.
	 */
	public static boolean changeNextUrl() {
		if (svrIndex + 1 >= svrUrls.size()) {
			return false;
		}
		svrIndex++;
		return true;
	}

	public static String getAgreementUrl() {
		return agreementUrl;
	}

	public static void setAgreementUrl(String url) {
		agreementUrl = url;
	}
}
