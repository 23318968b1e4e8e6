package com.fennolor.util.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

import java.util.ArrayList;

public class RuntimeHandlerManager {
	private Activity context = null;
	private ArrayList<RuntimeHandler> handlerlist = new ArrayList<RuntimeHandler>();

	public RuntimeHandlerManager(Activity activity) {
		context = activity;
	}

	public boolean isGranted(String permission) {
		return ActivityCompat.checkSelfPermission(context, permission)== PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Returns the state at call time; with bRequest the final answer arrives through callback.
	 */
	public boolean checkPermission(String permission, boolean bRequest, final GranteCallback callback) {
		boolean granted = isGranted(permission);
		if(bRequest) {
			RuntimeHandler handler = new RuntimeHandler(context, new GranteCallback() {
				@Override
				public void onResult(Object sender, String permission, boolean granted) {
					// sender is the RuntimeHandler, so the finished handler leaves the pending
					// list.
					handlerlist.remove(sender);
					callback.onResult(this, permission, granted);
				}
			});
			// Added before RequestPermission because a granted permission reports synchronously,
			// and the callback removes the handler.
			handlerlist.add(handler);
			handler.RequestPermission(permission);
		}
		return granted;
	}

	// handlers remove themselves from the list when they report, so iterate over a copy
	public void OnResume() {
		for(RuntimeHandler handler : new ArrayList<RuntimeHandler>(handlerlist))
			handler.OnResume();
	}

	public void OnPermissionResult(int code) {
		// Copied for the same reason as in OnResume; each handler answers only its own code.
		for(RuntimeHandler handler : new ArrayList<RuntimeHandler>(handlerlist))
			handler.OnPermissionResult(code);
	}
}
