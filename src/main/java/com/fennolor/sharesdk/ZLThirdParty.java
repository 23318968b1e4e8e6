/*
 * Holds one adapter per platform id (Facebook, Google Play and VK), each with the name used to
 * build its manifest meta-data keys. init finds the adapter and loads the meta-data if it is not
 * loaded yet. It then passes the "<name>AppId" and "<name>AppKey" strings to the adapter. login
 * and logout go to the one adapter for the id and answer onFailed for an id that has no adapter.
 * share and the lifecycle calls go to every adapter, and all of them read one meta-data Bundle
 * that is loaded once.
 */
package com.fennolor.sharesdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Routes the SDK's third-party calls by platform id to the platform's adapter. Each platform's
 * app id and key come from the manifest's meta-data "<name>AppId" and "<name>AppKey", e.g.
 * facebookAppId.
 */
public class ZLThirdParty {
	private static ZLThirdParty instance = null;
	/**
	 * LinkedHashMap keeps registration order, so share and the lifecycle calls reach Facebook,
	 * then Google Play, then VK; a second adapter with the same type would replace the first in
	 * both maps.
	 */
	private final Map<Integer, ZLThirdSDKBase> adapters = new LinkedHashMap<Integer, ZLThirdSDKBase>();
	private final Map<Integer, String> names = new LinkedHashMap<Integer, String>();
	private Bundle metaData = null;

	private ZLThirdParty() {
		register(new ZLThirdSDKFacebook(), "facebook");
		register(new ZLThirdSDKGooglePlay(), "googleplay");
		register(new ZLThirdSDKVK(), "vk");
	}

	/**
	 * Synchronized so that two threads asking first at the same moment cannot build two instances,
	 * each with its own adapters.
	 */
	public static synchronized ZLThirdParty getInstance() {
		if (instance == null) {
			instance = new ZLThirdParty();
		}
		return instance;
	}

	private void register(ZLThirdSDKBase adapter, String name) {
		adapters.put(adapter.getType(), adapter);
		names.put(adapter.getType(), name);
	}

	/**
	 * Reads the platforms' app ids and keys at application start.
	 */
	public void ApplicationOnCreate(Application application) {
		loadMetaData(application);
	}

	public void init(Activity activity, int type, ZLThirdSDKInitCallBack callback) {
		ZLThirdSDKBase adapter = adapters.get(type);
		if (adapter == null) {
			callback.onFailed("unsupported platform " + type);
			return;
		}
		// Lets init work even when ApplicationOnCreate was never called; once loaded, the
		// meta-data is not read again.
		if (metaData == null) {
			loadMetaData(activity);
		}
		String name = names.get(type);
		// For "vk" this reads vkAppId and vkAppKey; a key missing from the manifest comes through
		// as null, and the adapter decides what that means.
		adapter.init(activity, metaData.getString(name + "AppId"), metaData.getString(name + "AppKey"), callback);
	}

	public boolean isInitted(int type) {
		ZLThirdSDKBase adapter = adapters.get(type);
		return adapter != null && adapter.isInitted();
	}

	public void login(Activity activity, int type, ZLThirdSDKLoginCallback callback) {
		ZLThirdSDKBase adapter = adapters.get(type);
		if (adapter == null) {
			callback.onFailed("unsupported platform " + type);
		} else {
			adapter.login(activity, callback);
		}
	}

	public void logout(Activity activity, int type, ZLThirdSDKLogoutCallback callback) {
		ZLThirdSDKBase adapter = adapters.get(type);
		if (adapter == null) {
			callback.onFailed("unsupported platform " + type);
		} else {
			adapter.logout(activity, callback);
		}
	}

	/**
	 * Every adapter takes the share info and shares only its own type.
	 */
	public void share(Activity activity, ZLThirdSDKShareInfo shareInfo, ZLThirdSDKShareCallback callback) {
		// A share info meant for one platform is handed to all adapters, so each adapter must
		// check the info's type itself, as VK does.
		for (ZLThirdSDKBase adapter : adapters.values()) {
			adapter.share(activity, shareInfo, callback);
		}
	}

	public void onCreate(Activity activity, Bundle savedInstanceState) {
		for (ZLThirdSDKBase adapter : adapters.values()) {
			adapter.onCreate(activity, savedInstanceState);
		}
	}

	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		for (ZLThirdSDKBase adapter : adapters.values()) {
			adapter.onActivityResult(activity, requestCode, resultCode, data);
		}
	}

	public void onNewIntent(Activity activity, Intent intent) {
		for (ZLThirdSDKBase adapter : adapters.values()) {
			adapter.onNewIntent(activity, intent);
		}
	}

	private void loadMetaData(Context context) {
		Bundle data = null;
		try {
			data = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
		} catch (PackageManager.NameNotFoundException e) {
			ZLThirdLogUtil.logE("ZLThirdParty meta-data error " + e.getMessage());
		}
		// Falls back to an empty Bundle so metaData is never null after loading, and init's
		// getString calls return null instead of throwing.
		metaData = data == null ? new Bundle() : data;
	}
}
