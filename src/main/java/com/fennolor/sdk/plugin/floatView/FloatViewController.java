/*
 * Adds a SpringView over the activity's window as soon as it is constructed, and removeAllWindow
 * takes it away again. The view is given the screen density and width, the window manager and the
 * same layout params used to add it.
 */
package com.fennolor.sdk.plugin.floatView;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.WindowManager;

/**
 * Shows the floating tool bar (a SpringView) over the game's window at the left edge, and removes
 * it.
 */
public class FloatViewController {
	private final WindowManager windowManager;
	private SpringView springView;

	public FloatViewController(Activity activity) {
		windowManager = activity.getWindowManager();
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		// The window wraps its content, sits at application level and is not focusable, so key
		// input stays with the game's window.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
		springView = new SpringView(activity, metrics.density, metrics.widthPixels, windowManager, params,
				SpringView.Orientaion.LEFT, this);
		windowManager.addView(springView, params);
		springView.bubble(SpringView.Orientaion.LEFT, metrics.widthPixels);
	}

	public void removeAllWindow() {
		// The field is cleared after removal, so a second call does nothing.
		if (springView != null) {
			windowManager.removeView(springView);
			springView = null;
		}
	}
}
