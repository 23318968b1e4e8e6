/*
 * Shows a full-screen splash image for a set time, then reports completion through LogoCallback.
 * setActivity and setLogoConfig must come before showLogo; otherwise no image loads and the
 * callback fires at once. showLogo picks the landscape or portrait asset by current orientation,
 * shows it in a Dialog, and posts a LogoDelayRunnable on a Handler after showTime milliseconds.
 * The package-private fields are state shared with LogoDismissRunnable, which dismisses the
 * dialog, fires the callback, sets finished and nulls the rest.
 */
package com.fennolor.sdk.core.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import java.io.InputStream;

public class LogoManager {
	static final String TAG = LogoManager.class.getName();
	
	public interface LogoCallback {
		public void onFinish();
	};
	
	private static LogoManager instance = null;	
	public static LogoManager getInstance() 
	{
		if( instance == null) {
			instance = new LogoManager();
		}
		return instance;
	}
	
	public final void setLogoConfig(String _fileLandscape,String _filePortrait,int _time, int _bkColor) {
		filePortrait = _filePortrait;
		fileLandscape = _fileLandscape;
		// Negative times are clamped to 0, e.g. -500 becomes 0. A showTime of 0 makes
		// loadAndShowLogo skip loading, so the callback fires immediately.
		showTime = _time <= 0 ? 0 : _time;
		bkColor = _bkColor;
	}
	private int showTime = 0;
	private int bkColor = 0xFFFFFFFF;
	private String defaultLogoFile = null;
	private String fileLandscape = null;
	private String filePortrait = null;
	
	public final void setActivity( Activity _activity) {
		activity = _activity;
	}
	
	
	public final void showLogo( LogoCallback _callBack) {
		// already finished.
		if(finished == true) {
			return;
		}
		// The callback is stored before the showing check, so a second call while the logo is up
		// replaces the callback that LogoDismissRunnable will fire.
		callback = _callBack;
		// already in showing.
		if( this.handler != null ) {
			return;
		}
		
		String showLogoFile = null;
				
		LogUtil.i(TAG, "show logo, file = " + showLogoFile + ", time = " + showTime);
		if( loadAndShowLogo() )
		{
			// new Handler() binds to the calling thread's Looper, so showLogo must run on a Looper
			// thread such as the UI thread, where the Dialog also has to be created.
			this.handler = new Handler();
			Runnable runnable = new LogoDelayRunnable( this);
			this.handler.postDelayed(runnable, this.showTime);
					
			if( handler == null) 
				LogUtil.i(TAG, "begin show logo, create timer failed!, " + (handler == null) + ",false");
			else 
				LogUtil.i(TAG, "begin show logo");
		}
		else
		{
			LogUtil.i(TAG, "no logo image or load image failded!");
			if( callback != null ) callback.onFinish();
			else LogUtil.e(TAG,"logo callback not exit!!");
			finished = true;
			callback = null;
		}		
	}
		
	Dialog dialog = null;
	
	boolean finished = false;
	Handler handler = null;
	Activity activity = null;
	LogoCallback callback = null;	
	private LogoManager() {}
	
	@SuppressLint("NewApi")
	private boolean loadAndShowLogo() {
		boolean succ = false;
		
		InputStream myInput = null;
		try {
			if( this.showTime > 0 ) {
				if( this.activity != null) {
					Resources res = activity.getResources();
					Configuration config = res.getConfiguration();
					// There is no fallback between orientations: landscape with only a portrait
					// file set, or an undefined orientation, loads nothing and returns false.
					if( config.orientation == Configuration.ORIENTATION_LANDSCAPE &&
						fileLandscape != null) {
						myInput = activity.getAssets().open(fileLandscape);
					} else if (config.orientation == Configuration.ORIENTATION_PORTRAIT &&
						filePortrait != null) {
						myInput = activity.getAssets().open(filePortrait);
					}
				}
			} 
		} catch ( Exception e) {
			e.printStackTrace();
		}
		if( myInput != null ) {
			BitmapDrawable draw = new BitmapDrawable(activity.getResources(), BitmapFactory.decodeStream(myInput));
			try {
				myInput.close();
			} catch ( Exception e) {
				e.printStackTrace();
			}

			ImageView image = new ImageView(activity);
			
			image.setBackgroundColor(this.bkColor); 
			image.setImageDrawable(draw);
			image.setScaleType(ScaleType.FIT_CENTER);
			dialog = new Dialog( activity );

			dialog.requestWindowFeature( Window.FEATURE_NO_TITLE );

			dialog.getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN, 
					WindowManager.LayoutParams.FLAG_FULLSCREEN
					);
			
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 
				ViewGroup.LayoutParams.MATCH_PARENT
				);
			
			dialog.setContentView( image, params);
			// Not cancelable, so the back key cannot close it; the dismiss runnable ends the
			// display.
			dialog.setCancelable( false );
			// A transparent window background leaves the ImageView's bkColor, opaque white by
			// default, as the fill behind the image.
			dialog.getWindow().setBackgroundDrawableResource(
					android.R.color.transparent);
			dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			dialog.show();
			succ = true;
		}
		return succ;
		
	}
}
