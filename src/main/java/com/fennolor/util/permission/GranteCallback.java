/*
 * Reports one permission's outcome from RuntimeHandler, with the reporting handler passed as
 * sender.
 */
package com.fennolor.util.permission;

public interface GranteCallback {
	void onResult(Object sender, String permission, boolean bGranted);			//授权完成
}
