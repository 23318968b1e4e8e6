/*
 * Signs in and out with Google. init builds a sign-in client that asks for an id token for the app
 * id and reports success at once. login starts Google's sign-in screen and keeps the callback
 * until onActivityResult receives the result with its request code, which only works if the host
 * forwards results (ZLThirdParty.onActivityResult does). The result becomes onSuccess with the
 * account, onCancel for a cancelled sign-in, or onFailed. logout signs out and reports success
 * right away.
 */
package com.fennolor.sharesdk;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;

/**
 * Google adapter for login and logout through Google sign-in. The app id is the server client id
 * the id token is asked for.
 */
public class ZLThirdSDKGooglePlay extends ZLThirdSDKBase {

	private static final String TAG_HEAD = "ZLThirdSDKGooglePlay ";
	/**
	 * Picks the sign-in result out of all the results that are forwarded to every adapter.
	 */
	private static final int REQUEST_CODE_SIGN_IN = 0x6001;

	private GoogleSignInClient mSignInClient = null;
	/**
	 * The login waiting for its result: login sets it, and it is cleared before the answer, so
	 * each login is answered at most once.
	 */
	private ZLThirdSDKLoginCallback mLoginCallback = null;

	@Override
	public int getType() {
		return 1005;
	}

	@Override
	public void init(Activity activity, String appid, String appkey, ZLThirdSDKInitCallBack callback) {
		super.init(activity, appid, appkey, callback);
		GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
				.requestIdToken(appid).build();
		mSignInClient = GoogleSignIn.getClient(activity, options);
		callback.onSuccess("init success");
	}

	@Override
	public boolean isInitted() {
		return mSignInClient != null;
	}

	/**
	 * The result comes back through onActivityResult, which the host screen must forward.
	 */
	@Override
	public void login(Activity activity, ZLThirdSDKLoginCallback callback) {
		super.login(activity, callback);
		// Before init, login only logs, and the callback gets no answer.
		if (mSignInClient == null) {
			ZLThirdLogUtil.logE(TAG_HEAD + "uninitted");
			return;
		}
		mLoginCallback = callback;
		// A second login before the result arrives replaces the stored callback, so only the
		// latest caller is answered.
		activity.startActivityForResult(mSignInClient.getSignInIntent(), REQUEST_CODE_SIGN_IN);
	}

	@Override
	public void logout(Activity activity, ZLThirdSDKLogoutCallback callback) {
		super.logout(activity, callback);
		if (mSignInClient == null) {
			ZLThirdLogUtil.logE(TAG_HEAD + "uninitted");
			callback.onFailed("logout fail!");
			return;
		}
		// The sign-out is not awaited; success is reported without its outcome.
		mSignInClient.signOut();
		callback.onSuccess("logout success!");
	}

	@Override
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		super.onActivityResult(activity, requestCode, resultCode, data);
		// Ignores results of other requests and sign-in results with no login waiting.
		if (requestCode != REQUEST_CODE_SIGN_IN || mLoginCallback == null) {
			return;
		}
		ZLThirdSDKLoginCallback callback = mLoginCallback;
		// Cleared before any callback runs, so a callback that starts a new login keeps its new
		// pending callback.
		mLoginCallback = null;
		try {
			GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(data);
			ZLThirdLogUtil.logI(TAG_HEAD + "login success");
			// The token argument is the Google id token, extra is the account's toString, and msg
			// is empty.
			callback.onSuccess(account.getId(), account.getIdToken(), account.toString(), "");
		} catch (ApiException e) {
			if (e.getStatusCode() == GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
				ZLThirdLogUtil.logI(TAG_HEAD + "login cancel");
				callback.onCancel();
			} else {
				ZLThirdLogUtil.logI(TAG_HEAD + "login failed");
				callback.onFailed(e.getMessage());
			}
		}
	}
}
