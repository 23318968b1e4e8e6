/*
 * Runs a launch-time permission flow for one activity and reports its outcome through
 * CompleteCallback. Start loads the requested permissions and a persisted first-run flag. It then
 * reports true at once if nothing is denied, or else shows an explanation dialog that leads to the
 * system request. The activity must forward onResume and onRequestPermissionsResult to OnResume
 * and OnPermissionResult, and both lead to CheckRequestResult, which reports a result or shows the
 * refused dialog. Dialog texts are looked up by resource name at runtime. The first-run flag in
 * the 'permission_first_run' preferences is cleared only when the settings page is opened.
 */
package com.fennolor.util.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import java.util.ArrayList;

public class LaunchHandler {
	public final String TAG = LaunchHandler.class.getSimpleName();
	private Activity context = null;
	private CompleteCallback complete_callback = null;
	private String[] permissions = null;
	private final int REQUEST_CODE = 102;
	/**
	 * Set when the settings page is opened, so that only the next OnResume rechecks the grants.
	 */
	private boolean enter_setting = false;
	/**
	 * Loaded from SharedPreferences in Start. While it is true, the explanation dialog is shown
	 * even if the system offers no rationale.
	 */
	private boolean is_first_run = false;

	public LaunchHandler(Activity _context, CompleteCallback _callback) {
		context = _context;
		complete_callback = _callback;
	}

	public void Start(String[] permissions) {
		// permissions stays null until this call, and GetDeniedPermissions reads it, so Start must
		// come before any other flow method.
		this.permissions = permissions;
		SharedPreferences first_run = context.getSharedPreferences("permission_first_run", Context.MODE_PRIVATE);  
        // A missing key reads as true, so the first launch counts as the first run.
        is_first_run = first_run.getBoolean("isFirstRun", true);
		CheckForShowRequest();
	}

	public void RequestPermissions(final String[] permissions) {
		context.runOnUiThread(new Runnable() {
			public void run() {
				// The answer arrives through the activity's onRequestPermissionsResult, which must
				// pass the code on to OnPermissionResult.
				ActivityCompat.requestPermissions(context, permissions, REQUEST_CODE);	//ask android os to check permissions nessesarry and get all check result
			}
		});
	}

	/**
	 * Returns true when the denied list is empty. Any entry that is still denied on the recheck
	 * gives false.
	 */
	private boolean isPermissionAllGranted() {
		String[] denied_permissions = GetDeniedPermissions();
		for(String permission : denied_permissions) {
			if(ActivityCompat.checkSelfPermission(context, permission)!= PackageManager.PERMISSION_GRANTED)
				return false;
		}
		return true;
	}

	/**
	 * True only when every denied permission still has a rationale. An empty list also gives true.
	 */
	private boolean shouldShowRequestPermissionRationale() {
		String[] denied_permissions = GetDeniedPermissions();
		for(String permission : denied_permissions) {
			Log.i(TAG, "shouldShowRequestPermissionRationale:" + permission);
			if(!ActivityCompat.shouldShowRequestPermissionRationale(context, permission))	//return false ,means user has refused with never ask more
				return false;
		}
		return true;
	}

	private boolean isFirstRun() {
		return is_first_run;
	}

	private void GotoSetting() {
		SharedPreferences first_run = context.getSharedPreferences("permission_first_run", Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = first_run.edit();
		editor.putBoolean("isFirstRun", false);
		// commit writes synchronously, so the flag is stored before the app leaves for the
		// settings page.
		editor.commit();

		// jump to setting activity to setting permission
		enter_setting = true;
		context.runOnUiThread(new Runnable() {
			public void run() {
				Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// A package: URI naming this app opens the app's own details page in system
				// settings.
				Uri uri = Uri.fromParts("package", context.getApplicationContext().getPackageName(), null);
				intent.setData(uri);
				context.startActivity(intent);
			}
		});
	}

	public void ShowGoSettingDlg() {
		ShowDialog(getStringByName("permission_title"),
				getStringByName("permission_gosettings_notice"),
				getStringByName("permission_btn_gosettings"),
				getStringByName("permission_btn_cancel"),
				new DialogCallback() {
					@Override
					public void ok() {
						GotoSetting();
					}

					@Override
					public void cancel() {
						// Cancel reports the current grant state instead of a fixed false.
						complete_callback.onComplete(isPermissionAllGranted());
					}});
	}

	public void ShowExplainDlg() {
		StringBuilder builder = new StringBuilder();
		// The message is the general explanation followed by one text for each still-denied
		// permission, in request order.
		builder.append(getStringByName("permission_explain"));
		for(String permission : GetDeniedPermissions())
			builder.append(GetPermissionExplain(permission));

		// No cancel text is passed, so ShowDialog adds only the next button. Because the dialog is
		// not cancelable, the user can only go on to the request.
		ShowDialog(getStringByName("request_title"),
				builder.toString(),
				getStringByName("permission_btn_next"),
				null,
				new DialogCallback() {
					@Override
					public void ok() {
						// The denied permissions are computed again at click time, not reused from
						// when the dialog was built.
						RequestPermissions(GetDeniedPermissions());
					}

					@Override
					public void cancel() {
					}});
	}

	public void ShowPermissionRequest() {
		// Reached from CheckForShowRequest only when something is denied. The explanation appears
		// on the first run, or when every denied permission has a rationale; otherwise the flow
		// ends with false.
		if(isFirstRun() || shouldShowRequestPermissionRationale()) {
			ShowExplainDlg();
		} else {
			complete_callback.onComplete(false);
		}
	}

	public boolean NeedShowSettingDlg() {
		return isFirstRun();
	}

	public void CheckForShowRequest() {
		if(isPermissionAllGranted()) {
			complete_callback.onComplete(true);
		} else {
			ShowPermissionRequest();
		}
	}

	/**
	 * After a request or a visit to settings, this reports true if everything is granted. It
	 * reports false if any denied permission has no rationale, and otherwise it shows the refused
	 * dialog.
	 */
	public void CheckRequestResult() {
		if(isPermissionAllGranted()) {
			complete_callback.onComplete(true);
		} else {
			if(!shouldShowRequestPermissionRationale()) {
				complete_callback.onComplete(false);
			} else {
				ShowRefusedDlg();
			}
		}
	}

	public void ShowRefusedDlg() {
		ShowDialog(getStringByName("permission_title"),
				getStringByName("permission_refuse_notice"),
				getStringByName("permission_btn_enter"),
				getStringByName("permission_btn_back"),
				new DialogCallback() {
					@Override
					public void ok() {
						complete_callback.onComplete(isPermissionAllGranted());
					}

					@Override
					public void cancel() {
						// The negative button returns to the explanation. Explain, request and
						// refuse can therefore repeat until the user grants or the system stops
						// offering a rationale.
						ShowExplainDlg();
					}});
	}

	/**
	 * Keeps the order of the requested permissions and returns an empty array when all of them are
	 * granted.
	 */
	public String[] GetDeniedPermissions() {
		ArrayList<String> denied_permissions = new ArrayList<String>();
		for(int i=0; i< permissions.length; i++) {
			if(ActivityCompat.checkSelfPermission(context, permissions[i])!=PackageManager.PERMISSION_GRANTED) {
				denied_permissions.add(permissions[i]);
			}
		}
		String[] denied_permissions_array = new String[denied_permissions.size()];
		denied_permissions_array = denied_permissions.toArray(denied_permissions_array);
		return denied_permissions_array;
	}

	public String GetPermissionExplain(String permission) {
		String prefix = "android.permission.";

		// The first 19 characters are dropped without checking them, so
		// 'android.permission.READ_EXTERNAL_STORAGE' gives the resource name
		// 'READ_EXTERNAL_STORAGE_explain'.
		String permission_short = permission.substring(prefix.length());

		// try get id by permission+"_explain"
		String id_name = permission_short + "_explain";

		return getStringByName(id_name);
	}

	private int getResId(String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	private String getStringByName(String name) {
		int id = getResId(name, "string");
		// Unknown names give null, and ShowDialog then leaves out that button.
		return (id == 0)? null : context.getResources().getString(id);
	}

	public void OnResume() {
		if(!enter_setting)
			return;
		// Cleared before the recheck, so a later resume that doesn't follow a visit to settings
		// does nothing.
		enter_setting = false;
		CheckRequestResult();
	}

	/**
	 * Only code 102 is handled, which keeps these results apart from RuntimeHandler's, 103 and up.
	 */
	public void OnPermissionResult(int code) {
		if(code == REQUEST_CODE)
			CheckRequestResult();
	}

	//show an alert dialog
	public void ShowDialog(String title, String message, String btn_ok, String btn_cancel, final DialogCallback callback)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
		if(btn_ok!= null) {
			builder.setPositiveButton(btn_ok,
					new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
							callback.ok();
						}});
		}
		if(btn_cancel!= null) {
			builder.setNegativeButton(btn_cancel,
					new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
							callback.cancel();
						}});
		}
		builder.setTitle(title);
		builder.setMessage(message);
		// Back presses and outside taps cannot dismiss the dialog, so the flow moves on only
		// through a button.
		builder.setCancelable(false);
		AlertDialog dialog = builder.create();
		dialog.show();
		return;
	}

}
