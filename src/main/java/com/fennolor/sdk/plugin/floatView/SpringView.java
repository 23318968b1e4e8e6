/*
 * Builds a horizontal floating bar of three buttons and can slide it in from a screen edge. The
 * Activity constructor stores the controller first and then runs initView. initView sets each
 * button's click handler, then sets the bar and button sizes, picks a background by side, and adds
 * the buttons. The hide handler calls the stored controller, so the controller has to be in place
 * before the bar is shown. bubble is a separate call for the slide-in, and it goes through the
 * overridden startAnimation, which also posts a redraw.
 */
package com.fennolor.sdk.plugin.floatView;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;

import com.fennolor.sdk.plugin.ZLFirstLoginNewActivity;
import com.fennolor.sdk.plugin.FennoLorSDK;

/**
 * Floating bar holding the user, bbs and hide buttons. Its fixed sizes and margins are passed with
 * screenScale to RelayoutViewTool.relayoutViewWithScale as the last step of initView.
 */
public class SpringView extends LinearLayout {
	public static enum Status {
		SHRINKE, ENLARGE
	}

	/**
	 * The side picks the bar background and the user button's left margin in initView, and the
	 * direction of the slide in bubble.
	 */
	public static enum Orientaion {
		LEFT, RIGHT
	}

	public SpringView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SpringView(Context context) {
		super(context);
	}

	/**
	 * Only this constructor creates and adds the buttons. The two plain view constructors above
	 * leave the bar empty and the controller null.
	 */
	public SpringView(final Activity context, float screenScale,
			float screenWidth, WindowManager windowManager,
			WindowManager.LayoutParams layParams, Orientaion orientaion, FloatViewController controller) {
		super(context);
		this.controller = controller;
		initView(context, screenScale, screenWidth, orientaion, layParams);
	}

	private void initView(final Activity context, float screenScale,
			float screenWidth, Orientaion orientaion,
			WindowManager.LayoutParams wmParams) {
		userBtn = new Button(context);
		bbsBtn = new Button(context);
		hideBtn = new Button(context);

		// The bounce animation plays on every click. The login activity opens only when
		// FennoLorSDK.checkCurContext() returns true.
		userBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The user button scales from 1.0 to 1.2 over 300 ms. The second setInterpolator
				// call replaces the AnticipateOvershoot one, so the bounce curve is the one that
				// plays.
				AnimationSet animationSet = new AnimationSet(true);
				ScaleAnimation enlargeAnim = new ScaleAnimation(1.0f, 1.2f,
						1.0f, 1.2f);
				animationSet.addAnimation(enlargeAnim);
				animationSet.setDuration(300);
				animationSet
						.setInterpolator(new AnticipateOvershootInterpolator(9));
				animationSet.setInterpolator(new BounceInterpolator());
				userBtn.startAnimation(animationSet);
				if (FennoLorSDK.checkCurContext()) {
					// The Activity is used as the launching context, so the intent does not need a
					// new-task flag.
					Intent intent = new Intent(context,
							ZLFirstLoginNewActivity.class);
					context.startActivity(intent);
				}

			}

		});

		hideBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The hide button scales to 1.5, and removeAllWindow is called straight after the
				// animation starts rather than when it ends.
				AnimationSet animationSet = new AnimationSet(true);
				ScaleAnimation enlargeAnim = new ScaleAnimation(1.0f, 1.5f,
						1.0f, 1.5f);
				animationSet.addAnimation(enlargeAnim);
				animationSet.setDuration(300);
				animationSet
						.setInterpolator(new AnticipateOvershootInterpolator(9));
				hideBtn.startAnimation(animationSet);
				controller.removeAllWindow();
			}
		});
		
		// The bbs button only plays the bounce animation and starts nothing else.
		bbsBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AnimationSet animationSet = new AnimationSet(true);
				ScaleAnimation enlargeAnim = new ScaleAnimation(1.0f, 1.2f,
						1.0f, 1.2f);
				animationSet.addAnimation(enlargeAnim);
				animationSet.setDuration(300);
				animationSet
						.setInterpolator(new AnticipateOvershootInterpolator(9));
				animationSet.setInterpolator(new BounceInterpolator());
				bbsBtn.startAnimation(animationSet);
			}

		});
		
		// All sizes and margins here are plain pixel values for a base layout, and they are scaled
		// together at the end of initView.
		LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
				256, 60);
		setLayoutParams(mLayoutParams);
		setPadding(20, 0, 10, 0);
		setGravity(Gravity.CENTER_VERTICAL);
		LinearLayout.LayoutParams userLayPa = null;
		// On the LEFT side the user button gets no left margin. On the RIGHT side it gets 20 px,
		// matching the other two buttons.
		if (orientaion == Orientaion.LEFT) {
			setBackgroundDrawable(getResources().getDrawable(
					FennoLorSDK.getResourceId("float_bg_left", "drawable")));
			userLayPa = new LinearLayout.LayoutParams(40, 40);
			userLayPa.setMargins(0, 0, 0, 0);
		} else {
			setBackgroundDrawable(getResources().getDrawable(
					FennoLorSDK.getResourceId("float_bg_right", "drawable")));
			userLayPa = new LinearLayout.LayoutParams(40, 40);
			userLayPa.setMargins(20, 0, 0, 0);
		}
		LinearLayout.LayoutParams bbsLayPa = new LinearLayout.LayoutParams(40,
				40);
		bbsLayPa.setMargins(20, 0, 0, 0);
		LinearLayout.LayoutParams hideLayPa = new LinearLayout.LayoutParams(40,
				40);
		hideLayPa.setMargins(20, 0, 0, 0);
		userBtn.setLayoutParams(userLayPa);
		bbsBtn.setLayoutParams(bbsLayPa);
		hideBtn.setLayoutParams(hideLayPa);
		// Only the user button is given an icon drawable; the bbs and hide buttons keep the
		// default Button background.
		userBtn.setBackgroundDrawable(getResources().getDrawable(
				FennoLorSDK.getResourceId("icon_user", "drawable")));
		// The order of addView sets the left-to-right order: user, bbs, hide.
		addView(userBtn);
		addView(bbsBtn);
		addView(hideBtn);

		RelayoutViewTool.relayoutViewWithScale(this, screenScale);
	}

	// 刷新界面(局部刷新)
	@Override
	public void startAnimation(Animation animation) {
		super.startAnimation(animation);
		postInvalidate();
	}

	/**
	 * The bar starts a full screen width away and slides to its own place. For example, with a
	 * screenWidth of 1080 and LEFT, it starts 1080 px to the right and returns over 500 ms with an
	 * overshoot tension of 3.
	 */
	public void bubble(Orientaion orientaion, float screenWidth) {
		Animation translateAnim = null;
		if (orientaion == Orientaion.LEFT) {
			translateAnim = new TranslateAnimation(screenWidth, 0, 0, 0);
		} else {
			// RIGHT mirrors LEFT by starting at a negative offset, so the bar enters from the
			// opposite edge.
			translateAnim = new TranslateAnimation(-screenWidth, 0, 0, 0);
		}

		AnimationSet animationSet = new AnimationSet(true);

		animationSet.setInterpolator(new AnticipateOvershootInterpolator(3));
		animationSet.addAnimation(translateAnim);
		animationSet.setDuration(500);

		startAnimation(animationSet);
	}

	/**
	 * The controller is set only by the Activity constructor, and the hide button's handler reads
	 * it.
	 */
	private FloatViewController controller;
	private Button userBtn;
	private Button bbsBtn;
	private Button hideBtn;
}
