/*
 * Requests a single permission for an activity and reports the result through GranteCallback, with
 * itself as sender. RequestPermission reports at once if the permission is already granted. It
 * opens the app's settings page when the system says a rationale should be shown, and otherwise
 * asks the system using this handler's request code. The forwarded resume and permission-result
 * events call ResultCallback, which reads the grant state again rather than using the system's
 * result arrays.
 */
package com.fennolor.util.permission;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;

public class RuntimeHandler {
	public final String TAG = LaunchHandler.class.getSimpleName();
	private Activity context = null;
	private GranteCallback grante_callback = null;
	// Each handler has its own code, so a result reaches only the handler that asked.
	private static int next_request_code = 103;
	/**
	 * Taken from the static counter at construction, so the first instance uses 103, the next 104,
	 * and so on.
	 */
	private final int REQUEST_CODE = next_request_code++;
	private boolean enter_setting = false;
	/**
	 * Holds the most recently requested permission. A second RequestPermission call replaces it
	 * before the first one reports.
	 */
	private String current_permission = null;

	public RuntimeHandler(Activity _context, GranteCallback _callback) {
		context = _context;
		grante_callback = _callback;
	}

	public boolean IsPermissionGranted(String permission) {
		return ActivityCompat.checkSelfPermission(context, permission)== PackageManager.PERMISSION_GRANTED;
	}

	public void RequestPermission(final String permission) {
		current_permission = permission;

		if(IsPermissionGranted(permission)) {
			ResultCallback();
		} else {
			if(ActivityCompat.shouldShowRequestPermissionRationale(context, permission)) {
				GotoSetting();
			} else {
				context.runOnUiThread(new Runnable() {
					public void run() {
						ActivityCompat.requestPermissions(context,
								new String[]{permission},
								REQUEST_CODE);	//ask android os to check permissions nessesarry and get all check result
					}
				});
			}
		}
	}

	private void GotoSetting() {
		enter_setting = true;
		context.runOnUiThread(new Runnable() {
			public void run() {
				Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Uri uri = Uri.fromParts("package", context.getApplicationContext().getPackageName(), null);
				intent.setData(uri);
				context.startActivity(intent);
			}
		});
	}

	public void OnResume() {
		if(!enter_setting)
			return;
		enter_setting = false;
		ResultCallback();
	}

	public void OnPermissionResult(int code) {
		if(code == REQUEST_CODE)
			ResultCallback();
	}

	public void ResultCallback() {
		grante_callback.onResult(this, current_permission, IsPermissionGranted(current_permission));
	}
}
