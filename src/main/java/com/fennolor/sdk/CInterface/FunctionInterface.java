/*
 * Dispatches string-named actions to Android-side handlers and returns each result as a string,
 * with an empty string when nothing applies. hasHandler tells callers which names action will
 * route. The handlers read the shared static CInterface.mActivity and
 * CInterface.currentCInterface. A permission check answers twice: at once, and later through
 * onAction.
 */
package com.fennolor.sdk.CInterface;

import com.tencent.bugly.crashreport.CrashReport;
import com.fennolor.util.permission.GranteCallback;

import java.util.HashMap;

public class FunctionInterface {
	public static boolean hasHandler(String actionName, HashMap<String, String> params) {
		// Names are matched case-sensitively and must match the branches in action.
		return actionName.equals("bugly")
				|| actionName.equals("getPackageName")
				|| actionName.equals("exitProcess")
				|| actionName.equals("checkPermission")
		;
	}

	public static String action(String actionName, HashMap<String, String> params) {
		if (actionName.equals("bugly"))
			return buglyAction(actionName, params);

		if (actionName.equals("getPackageName"))
			return getPackageNameAction();

		if (actionName.equals("exitProcess")) {
			exitProcessAction();
			return "";
		}

		if (actionName.equals("checkPermission"))
			return checkPermission(params);

		return "";
	}

	public static String buglyAction(String actionName, HashMap<String, String> params) {
		// params must contain "action", since it is dereferenced directly.
		if (actionName.equals("bugly") && params.get("action").equals("setUserData")) {
			String userkey = params.get("userkey");
			String uservalue = params.get("uservalue");
			if (CInterface.mActivity != null) {
				CrashReport.putUserData(CInterface.mActivity, userkey, uservalue);
			}
		}
		return "";
	}

	public static String getPackageNameAction() {
		return CInterface.mActivity == null ? "" : CInterface.mActivity.getPackageName();
	}

	public static void exitProcessAction() {
		if (CInterface.mActivity == null) {
			System.exit(0);
		} else {
			// Activity调用finish方法后，
			// 再调用System.exit(0)强制退出应用程序进程。
			try {
				// Finish is skipped when the activity is already finishing.
				if (!CInterface.mActivity.isFinishing()) {
					CInterface.mActivity.finish();
				}
				System.exit(0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static String checkPermission(HashMap<String, String> params) {
		String permission = params.get("permission");
		// Only the exact string "true" requests permission; a missing key counts as false.
		boolean bRequest = "true".equals(params.get("dorequest"));

		// The return value is the current grant state; the callback reports the result later as
		// "onCheckPermissionResult".
		boolean bGranted = CInterface.currentCInterface.permission_handler.checkPermission(permission, bRequest, new GranteCallback() {
			@Override
			public void onResult(Object sender, String permission, boolean bGranted) {
				HashMap<String, String> msg = new HashMap<String, String>();
				msg.put("bGranted", Boolean.toString(bGranted));
				msg.put("permission", permission);
				CInterface.currentCInterface.onAction("onCheckPermissionResult", msg);
			}
		});

		return Boolean.toString(bGranted);
	}
}
