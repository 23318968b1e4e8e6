/*
 * Adapts the Facebook Android SDK to the ZLThirdSDKBase interface for login, logout, sharing, app
 * invites and token-change notices. init must run first: its SDK-initialized callback creates the
 * shared CallbackManager and AccessTokenTracker, and until then isInitted is false and login
 * returns early. Login and share register their result handlers on that CallbackManager, and those
 * handlers fire only when the host activity passes its results through onActivityResult. onResume
 * and onPause start and stop the tracker, whose changes go through onLoginStateChange to the
 * inherited mTokenExpiredCallback.
 */
package com.fennolor.sharesdk;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.ShareDialog;

import java.util.ArrayList;
import java.util.Map;

public class ZLThirdSDKFacebook extends ZLThirdSDKBase {

	private static String PERMISSION_DEFAULT = "public_profile";
	private static String PERMISSION_USER_FRIENDS = "user_friends";
	private static String PERMISSION_PUBLISH_ACTIONS = "publish_actions";

	private static final String TAG_HEAD = "ZLThirdSDKFacebook ";

	/**
	 * Pairs a permission name with an isread flag; both public instances below are built with
	 * isread set to true.
	 */
	static class FacebookPermission {
		public String name;
		public boolean isread;

		public FacebookPermission(String _name, boolean _isread) {
			this.name = _name;
			this.isread = _isread;
		}
	}

	/**
	 * 外部请求读取好友信息的权限
	 */
	public static final FacebookPermission USER_FRIENDS = new FacebookPermission(
			PERMISSION_USER_FRIENDS, true);

	/**
	 * 外部请求发布的权限
	 */
	public static final FacebookPermission PUBLISH_ACTIONS = new FacebookPermission(
			PERMISSION_PUBLISH_ACTIONS, true);

	/**
	 * Created in init's onInitialized callback and shared by login and the share dialogs to route
	 * activity results, so it stays null until initialization completes.
	 */
	private CallbackManager mCallbackMannage = null;
	/**
	 * Feeds token changes to onLoginStateChange; it is also created in onInitialized.
	 */
	private AccessTokenTracker mAccessTokenTracker = null;

	@Override
	public int getType() {
		return 1004;
	}

	@Override
	public void init(Activity activity, String appid, String appkey,
			final ZLThirdSDKInitCallBack _callback) {
		super.init(activity, appid, appkey, _callback);
		FacebookSdk.setApplicationId(appid);
		FacebookSdk.sdkInitialize(activity.getApplicationContext(),
				new FacebookSdk.InitializeCallback() {
					@Override
					public void onInitialized() {
						mCallbackMannage = CallbackManager.Factory.create();
						mAccessTokenTracker = new AccessTokenTracker() {
							@Override
							protected void onCurrentAccessTokenChanged(
									AccessToken oldAccessToken,
									AccessToken currentAccessToken) {
								onLoginStateChange(oldAccessToken,
										currentAccessToken);
							}
						};
						// Success is reported only from inside this callback, after both fields
						// exist, so isInitted is already true when the caller hears of it.
						_callback.onSuccess("init success");
					}
				});
		// Runs as soon as sdkInitialize is requested, without waiting for onInitialized.
		AppEventsLogger.activateApp(activity.getApplication(), appid);
	}

	@Override
	public void login(Activity activity, final ZLThirdSDKLoginCallback _callback) {
		super.login(activity, _callback);
		// Before init finishes, mCallbackMannage is null, so the call logs and returns without
		// invoking _callback.
		if (getLoginManager() == null || mCallbackMannage == null) {
			ZLThirdLogUtil.logE(TAG_HEAD + "uninitted");
			return;
		}

		FacebookPermission permission = ZLThirdSDKFacebook.USER_FRIENDS;
		// 注册LoginManager 的登陆回调
		getLoginManager().registerCallback(mCallbackMannage,
				new FacebookCallback<LoginResult>() {

					@Override
					public void onSuccess(LoginResult loginResult) {
						ZLThirdLogUtil.logI(TAG_HEAD + "login success");
						AccessToken accessToken = loginResult.getAccessToken();

						if (accessToken == null || loginResult == null) {
							_callback.onFailed("return result error");
							return;
						}

						// The Facebook user id becomes the open id and the token string becomes
						// the token; the token's toString() is passed as extra info, and unionID
						// is always empty.
						String platformOpenID = accessToken.getUserId();
						String token = accessToken.getToken();
						String extraInfo = accessToken.toString();
						String unionID = "";
						_callback.onSuccess(platformOpenID, token,
								extraInfo, unionID);
					}

					@Override
					public void onCancel() {
						ZLThirdLogUtil.logI(TAG_HEAD + "login cancel");
						_callback.onCancel();
					}

					@Override
					public void onError(FacebookException error) {
						// Clears the current Facebook session before the failure is reported.
						getLoginManager().logOut();
						ZLThirdLogUtil.logI(TAG_HEAD + "login failed");

						if (error != null) {
							_callback.onFailed(error.getMessage());
						} else {
							_callback.onFailed("error code is null");
						}
					}
				});
		// 发起登陆请求，默认读public_profile权限
		ArrayList<String> permissionList = new ArrayList<String>();
		permissionList.add(PERMISSION_DEFAULT);

		// Only public_profile is requested, and the outcome reaches the handler above only through
		// mCallbackMannage in onActivityResult.
		getLoginManager().logInWithReadPermissions(activity, permissionList);
	}

	@Override
	public void logout(Activity activity,
			ZLThirdSDKLogoutCallback _callback) {
		super.logout(activity, _callback);
		Log.e(TAG_HEAD,"facebook will logout!");
		if (getLoginManager() == null) {
			ZLThirdLogUtil.logE(TAG_HEAD + "uninitted");
			_callback.onFailed("logout fail!");
			return;
		}
		getLoginManager().logOut();
		// Success is reported as soon as logOut returns.
		_callback.onSuccess("logout success!");
	}

	@Override
	public void share(Activity activity, ZLThirdSDKShareInfo shareInfo,
			ZLThirdSDKShareCallback _callback) {
		super.share(activity, shareInfo, _callback);
		// Bad arguments and unsupported share-info types are only logged; _callback is not called.
		if (activity == null || shareInfo == null || _callback == null) {
			ZLThirdLogUtil.logE(TAG_HEAD + "share param error");
			return;
		}

		if (shareInfo.getType() != ZLThirdSDKFacebookShareInfo.TYPE) {
			ZLThirdLogUtil.logE(TAG_HEAD + "unsupported shareinfo type");
			return;
		}

		// The TYPE check above guards this cast.
		ZLThirdSDKFacebookShareInfo facebookShareInfo = (ZLThirdSDKFacebookShareInfo) shareInfo;

		// Only link, photo and video content that ShareDialog reports it can show is shared;
		// anything else is just logged, without a callback.
		if (canShowShareDialog(facebookShareInfo.getContent())) {
			ShareDialog shareDialog = new ShareDialog(activity);
			final ZLThirdSDKShareCallback callback = _callback;

			// Registered on the same CallbackManager as login, so share results also depend on
			// onActivityResult being passed through.
			shareDialog.registerCallback(mCallbackMannage,
					new FacebookCallback<Sharer.Result>() {
						@Override
						public void onSuccess(Sharer.Result result) {
							if (callback != null) {
								String info = "share success";
								// Falls back to a fixed message when the SDK supplies no result
								// object.
								if (result != null) {
									info = result.toString();
								}
								callback.onSuccess(info);
							}
						}

						@Override
						public void onCancel() {
							if (callback != null) {
								callback.onCancel();
							}
						}

						@Override
						public void onError(FacebookException e) {
							if (callback != null) {
								String errorMsg = "share failed";
								if (e != null) {
									errorMsg = e.getMessage();
								}
								callback.onFailed(errorMsg);
							}
						}
					});

			shareDialog.show(facebookShareInfo.getContent());

		} else {
			ZLThirdLogUtil.logE(TAG_HEAD + "unsupported facebook share type");
		}

	}

	@Override
	public boolean isInitted() {
		// Both fields are set together in onInitialized, so this becomes true once init's SDK
		// callback has run.
		if (mAccessTokenTracker != null && mCallbackMannage != null) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void getUserInfo(Activity activity,
			ZLThirdSDKLoginCallback _callback) {
		// Adds nothing beyond the base implementation.
		super.getUserInfo(activity, _callback);
	}

	@Override
	public Object customAction(final Activity activity, String functionName,
			Map<Object, Object> params, ZLThirdSDKCustomActionCallback _callback) {

		// Only "invite" is handled, and every call returns null, handled or not.
		if (functionName.equals("invite")) {
			String paramAppLink = (String) params.get("appLink");
			String paramImageUrl = (String) params.get("imageUrl");

			// appLink and imageUrl must both be present in params as strings. If either is
			// missing, or AppInviteDialog cannot show, nothing happens and _callback is not used.
			if (paramAppLink != null && paramImageUrl != null) {

				if(AppInviteDialog.canShow()){
					AppInviteContent content = new AppInviteContent.Builder()
							.setApplinkUrl(paramAppLink)
							.setPreviewImageUrl(paramImageUrl)
							.build();
					AppInviteDialog.show(activity, content);
				}
			}
		}
		return null;
	}

	@Override
	public void onResume(Activity activity) {

		super.onResume(activity);
		// Tracking runs only while the activity is resumed; the tracker is null before init.
		if (mAccessTokenTracker != null) {
			mAccessTokenTracker.startTracking();
		}
	}

	@Override
	public void onPause(Activity activity) {
		super.onPause(activity);
		if (mAccessTokenTracker != null) {
			mAccessTokenTracker.stopTracking();
		}

	}

	@Override
	public void onActivityResult(Activity activity, int requestCode,
			int resultCode, Intent data) {
		super.onActivityResult(activity, requestCode, resultCode, data);
		// The host activity must pass its results here, because the login and share callbacks are
		// dispatched from this call.
		if (mCallbackMannage != null) {
			mCallbackMannage.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void onLoginStateChange(AccessToken oldAccessToken,
			AccessToken currentAccessToken) {
		// There are three cases: a new token gives (token, userId); a cleared token with a
		// previous one gives (null, old userId); no token on either side gives (null, null).
		if (mTokenExpiredCallback != null) {
			if (currentAccessToken != null) {
				mTokenExpiredCallback.onExpired(currentAccessToken.getToken(),
						currentAccessToken.getUserId());
			} else {
				if (oldAccessToken != null) {
					mTokenExpiredCallback.onExpired(null,
							oldAccessToken.getUserId());
				} else {
					mTokenExpiredCallback.onExpired(null, null);
				}
			}
		}
	}

	private LoginManager getLoginManager() {
		// The SDK singleton is fetched on each use rather than stored.
		return LoginManager.getInstance();
	}

	private boolean canShowShareDialog(ShareContent shareContent) {
		boolean isSupport = false;

		// Null content, or any other ShareContent subclass, yields false.
		if (shareContent != null) {
			if (shareContent instanceof ShareLinkContent) {
				isSupport = ShareDialog.canShow(ShareLinkContent.class);
			} else if (shareContent instanceof SharePhotoContent) {
				isSupport = ShareDialog.canShow(SharePhotoContent.class);
			} else if (shareContent instanceof ShareVideoContent) {
				isSupport = ShareDialog.canShow(ShareVideoContent.class);
			}
		}

		return isSupport;
	}

}
