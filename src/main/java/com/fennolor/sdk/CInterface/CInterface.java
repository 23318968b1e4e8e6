package com.fennolor.sdk.CInterface;

import android.app.Activity;
import android.util.Log;

import com.fennolor.util.permission.RuntimeHandlerManager;

import java.util.HashMap;

/**
 * The bridge between the game engine and FunctionInterface. The game's activity creates it; the
 * engine receives the SDK's messages by overriding onAction. The activity forwards its
 * onResume and onRequestPermissionsResult to permission_handler.
 */
public class CInterface {
	private static final String TAG = CInterface.class.getSimpleName();
	public static Activity mActivity = null;
	public static CInterface currentCInterface = null;
	public RuntimeHandlerManager permission_handler;

	public CInterface(Activity activity) {
		mActivity = activity;
		permission_handler = new RuntimeHandlerManager(activity);
		currentCInterface = this;
	}

	/**
	 * A message to the game engine, such as "onCheckPermissionResult"; without an engine it is
	 * only logged.
	 */
	public void onAction(String actionName, HashMap<String, String> params) {
		Log.i(TAG, "onAction " + actionName + " " + params);
	}
}
