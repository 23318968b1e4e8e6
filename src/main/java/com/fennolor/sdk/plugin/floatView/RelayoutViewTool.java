/*
 * Multiplies a view's padding, its positive fixed width and height, and its margins by scale, then
 * recurses into every child. One call therefore resizes a whole tree laid out for scale 1.
 */
package com.fennolor.sdk.plugin.floatView;

import android.view.View;
import android.view.ViewGroup;

/**
 * Scales the fixed sizes, margins and paddings of a view tree, given for a scale of 1.
 */
public class RelayoutViewTool {

	/**
	 * Each call scales the current values, so running it twice on the same tree applies scale
	 * twice.
	 */
	public static void relayoutViewWithScale(View view, float scale) {
		if (view == null) {
			return;
		}
		// The casts truncate, e.g. padding 5 at scale 1.5 gives 7, not 8.
		view.setPadding((int) (view.getPaddingLeft() * scale), (int) (view.getPaddingTop() * scale),
				(int) (view.getPaddingRight() * scale), (int) (view.getPaddingBottom() * scale));
		ViewGroup.LayoutParams params = view.getLayoutParams();
		if (params != null) {
			// Only positive sizes are scaled, so MATCH_PARENT (-1) and WRAP_CONTENT (-2) keep
			// their meaning; a width of 100 at scale 1.5 becomes 150.
			if (params.width > 0) {
				params.width = (int) (params.width * scale);
			}
			if (params.height > 0) {
				params.height = (int) (params.height * scale);
			}
			if (params instanceof ViewGroup.MarginLayoutParams) {
				ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) params;
				margins.setMargins((int) (margins.leftMargin * scale), (int) (margins.topMargin * scale),
						(int) (margins.rightMargin * scale), (int) (margins.bottomMargin * scale));
			}
			// Setting the params again makes the view lay itself out with the new sizes.
			view.setLayoutParams(params);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				relayoutViewWithScale(group.getChildAt(i), scale);
			}
		}
	}
}
