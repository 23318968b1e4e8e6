package com.fennolor.sharesdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.Map;

/**
 * One third-party platform (login, logout, share). ZLThirdParty keeps an adapter per platform id
 * and forwards the SDK screens' lifecycle to it; the default of each call does nothing.
 */
public abstract class ZLThirdSDKBase {

	/**
	 * Told when the platform's login token changes: the new token and user id, or a null token.
	 */
	public interface TokenExpiredCallback {
		void onExpired(String token, String userId);
	}

	protected TokenExpiredCallback mTokenExpiredCallback = null;

	/**
	 * The platform id, e.g. 1004 for Facebook.
	 */
	public abstract int getType();

	public abstract boolean isInitted();

	public void init(Activity activity, String appid, String appkey, ZLThirdSDKInitCallBack callback) {
		ZLThirdLogUtil.logI("init platform " + getType());
	}

	public void login(Activity activity, ZLThirdSDKLoginCallback callback) {
		ZLThirdLogUtil.logI("login platform " + getType());
	}

	public void logout(Activity activity, ZLThirdSDKLogoutCallback callback) {
		ZLThirdLogUtil.logI("logout platform " + getType());
	}

	public void share(Activity activity, ZLThirdSDKShareInfo shareInfo, ZLThirdSDKShareCallback callback) {
		ZLThirdLogUtil.logI("share platform " + getType());
	}

	public void getUserInfo(Activity activity, ZLThirdSDKLoginCallback callback) {
	}

	public Object customAction(Activity activity, String functionName, Map<Object, Object> params,
			ZLThirdSDKCustomActionCallback callback) {
		return null;
	}

	public void onCreate(Activity activity, Bundle savedInstanceState) {
	}

	public void onResume(Activity activity) {
	}

	public void onPause(Activity activity) {
	}

	public void onNewIntent(Activity activity, Intent intent) {
	}

	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
	}
}
