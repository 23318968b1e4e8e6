/*
 * Builds the account registration screen, which has two forms: email plus captcha plus password,
 * and username plus password plus repeat. Buttons switch between the forms by swapping the
 * visibility of two containers, and the register handler reads that visibility to pick which
 * fields to validate and send. The entry mode comes in through the intent. It fills the static
 * token, openid and bind-type fields, which decide between a plain user_register post and a
 * bind_new_account post. Both captcha requests and registration wait for
 * FennoLorSDK.checkSignature before posting asynchronously.
 */
package com.fennolor.sdk.plugin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennolor.sdk.constant.HttpConstant;
import com.fennolor.sdk.http.HttpUtil;
import com.fennolor.sdk.http.ZLCallbackListener;
import com.fennolor.sdk.http.ZLGetHttpInfoCallbackListener;
import com.fennolor.sdk.util.ButtonTimerUtil;
import com.fennolor.sdk.util.DeviceUtil;
import com.fennolor.sdk.util.LogUtil;
import com.fennolor.sdk.util.MD5Util;
import com.fennolor.sdk.util.RSAUtil;
import com.fennolor.sdk.util.StringUtil;

import java.util.Hashtable;

/**
 * Return and back both reopen ZLLoginNewActivity with the same extras, so the login screen gets
 * back the entry mode and binding data it passed in.
 */
public class ZLRegisterNewActivity extends Activity {
	private Button button_get_captcha;
	private EditText txt_captcha;
	private EditText txt_email;
	private EditText txt_email_pwd;
	private EditText txt_username;
	private EditText txt_user_pwd;
	private EditText txt_user_repwd;
	private TextView txt_user_agreement;
	private LinearLayout view_email;
	private LinearLayout view_username;
	private static final String TAG = ZLRegisterNewActivity.class.getSimpleName();
	/**
	 * These three fields are static, so they outlive this instance. When the entry mode is missing
	 * or unrecognised, the values left by an earlier instance are still used for binding and are
	 * passed back to the login screen.
	 */
	private static String curToken = "";
	private static String curOpenId = "";
	private static String curBindType = "";
	private String enterType = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout name depends on the SDK's layout postfix. A non-positive id means no such
		// layout, so the activity finishes before it is added to the SDK's activity list.
		int viewid = FennoLorSDK.getResourceId("sdk_activity_register_new" + FennoLorSDK.getLayoutPostfix(), "layout");
		if(viewid > 0){
			super.setContentView(viewid);
		}
		else{
			finish();
			return;
		}
		
		FennoLorSDK.addActivity(this);
	    FennoLorSDK.setActivityScreenOrientation(this);
		
		// The extra key is spelled "netertype" on both the read here and the writes below, and it
		// must match what ZLLoginNewActivity sends. "first_login" clears the token and openid.
		// "guest_bind" takes its bind type from ThirdSDKUtils.PLATFORM_ZL, and "usercenter_bind"
		// takes it from the intent.
		enterType = getIntent().getStringExtra("netertype");
		if (enterType != null && !enterType.isEmpty()) {
			if (enterType.equals("first_login")) {
				curToken="";
				curOpenId = "";
			} else if (enterType.equals("guest_bind")) {
				curToken = getIntent().getStringExtra("token");
				curOpenId = getIntent().getStringExtra("openid");
				curBindType = ThirdSDKUtils.PLATFORM_ZL;
			} else if (enterType.equals("usercenter_bind")){
				curToken = getIntent().getStringExtra("token");
				curOpenId = getIntent().getStringExtra("openid");
				curBindType  = getIntent().getStringExtra("bindtype");
			}
		}

		final Button button_register_normal = (Button) findViewById(FennoLorSDK.getResourceId("button_register_normal"));
		final Button button_register_email = (Button) findViewById(FennoLorSDK.getResourceId("button_register_email"));
		txt_captcha = (EditText) findViewById(FennoLorSDK.getResourceId("txt_captcha"));
		txt_email_pwd = (EditText) findViewById(FennoLorSDK.getResourceId("txt_email_pwd"));
		button_get_captcha = (Button) findViewById(FennoLorSDK.getResourceId("button_get_captcha"));
		txt_username = (EditText) findViewById(FennoLorSDK.getResourceId("txt_username"));
		txt_user_pwd = (EditText) findViewById(FennoLorSDK.getResourceId("txt_user_pwd"));
		txt_user_repwd = (EditText) findViewById(FennoLorSDK.getResourceId("txt_user_repwd"));
		txt_user_agreement = (TextView) findViewById(FennoLorSDK.getResourceId("txt_user_agreement"));
		view_email = (LinearLayout) findViewById(FennoLorSDK.getResourceId("view_email"));
		view_username = (LinearLayout) findViewById(FennoLorSDK.getResourceId("view_username"));
		txt_email = (EditText) findViewById(FennoLorSDK.getResourceId("txt_email"));
		// Setting Typeface.DEFAULT together with a PasswordTransformationMethod keeps the masked
		// fields in the normal font while hiding their characters.
		txt_email_pwd.setTypeface(Typeface.DEFAULT);
		txt_email_pwd.setTransformationMethod(new PasswordTransformationMethod());
		txt_user_pwd.setTypeface(Typeface.DEFAULT);
		txt_user_pwd.setTransformationMethod(new PasswordTransformationMethod());
		txt_user_repwd.setTypeface(Typeface.DEFAULT);
		txt_user_repwd.setTransformationMethod(new PasswordTransformationMethod());
		
		final Button button_return = (Button) findViewById(FennoLorSDK.getResourceId("button_return"));
		final Button button_register = (Button) findViewById(FennoLorSDK.getResourceId("button_register"));
		
		// The screen opens in email mode. The "normal" button stays enabled so it can switch to
		// the other form, and the captcha button stays disabled until a valid email is typed.
		button_register_normal.setEnabled(true);
		button_register_email.setEnabled(false);
		button_get_captcha.setEnabled(false);
		view_email.setVisibility(View.VISIBLE);
		view_username.setVisibility(View.INVISIBLE);
		setEmailViewFocus();
		
		button_register_normal.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Hides the whole email container and its fields and shows the username form. The
				// register handler later detects this mode by checking that view_username is
				// VISIBLE and view_email is INVISIBLE.
				view_email.setVisibility(View.INVISIBLE);
				view_username.setVisibility(View.VISIBLE);
				button_register_normal.setEnabled(false);
				button_register_email.setEnabled(true);
				txt_captcha.setVisibility(View.INVISIBLE);
				txt_email.setVisibility(View.INVISIBLE);
				txt_email_pwd.setVisibility(View.INVISIBLE);
				button_get_captcha.setVisibility(View.INVISIBLE);
				txt_username.setVisibility(View.VISIBLE);
				txt_user_pwd.setVisibility(View.VISIBLE);
				txt_user_repwd.setVisibility(View.VISIBLE);
				setNormalViewFocus();
			}
		});
		
		button_register_email.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				view_email.setVisibility(View.VISIBLE);
				view_username.setVisibility(View.INVISIBLE);
				button_register_normal.setEnabled(true);
				button_register_email.setEnabled(false);
				txt_captcha.setVisibility(View.VISIBLE);
				txt_email.setVisibility(View.VISIBLE);
				txt_email_pwd.setVisibility(View.VISIBLE);
				button_get_captcha.setVisibility(View.VISIBLE);
				txt_username.setVisibility(View.INVISIBLE);
				txt_user_pwd.setVisibility(View.INVISIBLE);
				txt_user_repwd.setVisibility(View.INVISIBLE);
				setEmailViewFocus();
			}
		});
		
		txt_email.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The captcha button turns on only for a well-formed address while no resend
				// countdown is running. Editing the email during the countdown therefore cannot
				// re-enable it early.
				if (FormatCheck.checkEmailAddress(txt_email.getText().toString()) && !ButtonTimerUtil.timer_running_flag) {
					button_get_captcha.setEnabled(true);
				} else {
					button_get_captcha.setEnabled(false);
				}
			}
		});
		
		txt_user_agreement.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Both navigation handlers act only when FennoLorSDK.checkCurContext() returns
				// true.
				if (FennoLorSDK.checkCurContext())
				{
					Intent intent = new Intent(ZLRegisterNewActivity.this, ZLAgreementWebActivity.class);
					startActivity(intent);
				}
			}
		});
		
		button_return.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (FennoLorSDK.checkCurContext())
				{
					Intent intent = new Intent();
					intent.putExtra("netertype", enterType);
					intent.putExtra("openid", curOpenId);
					intent.putExtra("token", curToken);
					// The bind type is added only when the SDK is in bind-account mode.
					if (FennoLorSDK.is_bind_account_flag) {
						intent.putExtra("bindtype",curBindType);
					}
					intent.setClass(ZLRegisterNewActivity.this, ZLLoginNewActivity.class);
					startActivity(intent);
					// Goes through FennoLorSDK.finishActivity instead of finish(), so the SDK's
					// own activity list is updated as well.
					FennoLorSDK.finishActivity(ZLRegisterNewActivity.this);
				}
			}
		});
		
		button_get_captcha.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (!DeviceUtil.isNetworkAvailable(FennoLorSDK.mContext)) {
					LogUtil.LogE(TAG + " register" + " isNetworkAvailable error !");
					FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("info_msg_has_no_network"));
				} else {				
					// The first path gets a random key and the second is handed to
					// GetCaptchaRandKeyResponse for the actual email captcha request. The
					// completion callback starts a 30-second countdown on the button, showing the
					// resend text and then the original label.
					getVerificationCode(txt_email.getText().toString(), "email", "/api/get_rand_for_emailcaptcha", "/api/get_email_captcha", new ZLCallbackListener() {
						@Override
						public void onResponse(int status, String message){
							ButtonTimerUtil.startTimer(button_get_captcha, 30, FennoLorSDK.getResourceString("time_after_resend"), FennoLorSDK.getResourceString("get_verification_code"));
					}
				  });
				}
			}
		});
		
		button_register.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
                String endusername = "";
                String endpwd = "";
                String endrepwd = "";
                String captcha = "";
                final String email = txt_email.getText().toString();
                final String email_pwd = txt_email_pwd.getText().toString();
        		captcha = txt_captcha.getText().toString();
                
                
        		final String username = txt_username.getText().toString();
        		final String user_password = txt_user_pwd.getText().toString();
        		final String user_repassword = txt_user_repwd.getText().toString();
              
                // The mode comes from container visibility. If neither combination matches, no
                // field is read, endusername stays empty, and the empty-name check below stops the
                // request.
                if ((view_email.getVisibility() == View.VISIBLE) && (view_username.getVisibility() == View.INVISIBLE)) {
                    endusername = email;
                    endpwd = email_pwd;
            		captcha = txt_captcha.getText().toString();
            		
            		if (!FormatCheck.checkEmailAddress(endusername)) {
        				FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("error_retrieve_pwd_input_invalid"));
        				return;
        			}
            		if (!FormatCheck.checkCaptchaAddress(captcha)) {
        				FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("error_captcha"));
        				return;
        			}
        			// The email form has no repeat-password field, so the same password is passed
        			// as both arguments.
        			if (!FormatCheck.checkPassword(endpwd, endpwd, ZLRegisterNewActivity.this)) {
        				LogUtil.LogE(" register" + " checkPassword error !");
        				return;
        			}
                } else if ((view_username.getVisibility() == View.VISIBLE) && (view_email.getVisibility() == View.INVISIBLE)){
                    endusername = username;
                    endpwd = user_password;
                    endrepwd = user_repassword;
                    
                    if (!FormatCheck.checkUsername(endusername)) {
        				LogUtil.LogE(" register" + " checkUsername error !");
        				return;
        			}
        			if (!FormatCheck.checkPassword(endpwd, endrepwd, ZLRegisterNewActivity.this)) {
        				LogUtil.LogE(" register" + " checkPassword error !");
        				return;
        			}
        		}
                
                // Catches an empty name left by either branch, including when neither visibility
                // combination matched.
                if ((endusername == null) || "".equals(endusername)) {
                  FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("error_msg_username_null"));
                  return;
                }
        		
        		// The password is MD5-hashed, combined with a time value by
        		// RSAUtil.getPasswordWithTime, then RSA-encoded with the app key. Only the encoded
        		// value goes into the request, while RegisterResponse below gets the typed
        		// password.
        		final String tempPassword = MD5Util.MD5Encode(endpwd, "");
                final String rsaPassword = RSAUtil.RSAEncode(HttpConstant.getAppKey(), RSAUtil.getPasswordWithTime(tempPassword));
        		if (!DeviceUtil.isNetworkAvailable(FennoLorSDK.mContext)) {
    				LogUtil.LogE(" register" + " isNetworkAvailable error !");
    				FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("info_msg_has_no_network"));
    			} else {
    				// The locals are copied into finals because the anonymous callbacks below can
    				// only capture effectively final values.
    				final String captchaData = captcha;
    				final String finalEndusername = endusername;
    				final String finalEndpwd = endpwd;
    				
    		        FennoLorSDK.checkSignature(new ZLGetHttpInfoCallbackListener() {
    		    		public void onResponse() {
                			// Bind mode needs a non-null, non-empty token, openid and bind type.
                			// The bind type only gates the request and is not one of the posted
                			// parameters.
                			if (FennoLorSDK.is_bind_account_flag) {
                		    	if ((  (curToken != null) && (curOpenId != null))
                		    			&& (!curToken.isEmpty() && !curOpenId.isEmpty())
                		    			&& ((curBindType != null) && (!curBindType.isEmpty()))
                		    			) {
                			    	FennoLorSDK.showDailogLoading(ZLRegisterNewActivity.this, FennoLorSDK.getResourceMsg("info_msg_registering"));
                			    	final Hashtable<String, String> paramTable = StringUtil.ofTable(
                			    			"appid", HttpConstant.getZlAppId(), 
                			    			"sig", FennoLorSDK.getLocalSignature(), 
                			    			"name", finalEndusername, 
                			    			"passwd", rsaPassword, 
                			    			"code", captchaData,
                			    			"dev_id", FennoLorSDK.getDeviceId(),
                			    			"dev_type", DeviceUtil.getDeviceType(ZLRegisterNewActivity.this),
                			    			"openid", curOpenId,
                			    			"token", curToken,
                			    			"info", ""
                			    			);
                			    	// UserCenterBindFennolorAccountResponse handles the server
                			    	// reply to the bind_new_account post.
                			    	final UserCenterBindFennolorAccountResponse response = new UserCenterBindFennolorAccountResponse(ZLRegisterNewActivity.this);

                					runOnUiThread(new Runnable() {
                						public void run() {
                							HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() + "/account2/bind_new_account", paramTable, response);
                				    	}
                				    });
                		    	} else {
                			    	// When binding data is incomplete, this screen is finished and
                			    	// all SDK activities are cleared before the login error toast
                			    	// appears.
                			    	FennoLorSDK.finishActivity(ZLRegisterNewActivity.this);
                			    	FennoLorSDK.clearActivitys();
                					FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("error_msg_login_error"));
                		    	}
                			} else {
                		    	FennoLorSDK.showDailogLoading(ZLRegisterNewActivity.this, FennoLorSDK.getResourceMsg("info_msg_registering"));
                		    	final Hashtable<String, String> paramTable = StringUtil.ofTable(
                		    			"appid", HttpConstant.getZlAppId(), 
                		    			"sig", FennoLorSDK.getLocalSignature(), 
                		    			"name", finalEndusername, 
                		    			"passwd", rsaPassword, 
                		    			"code", captchaData,
                		    			"dev_id", FennoLorSDK.getDeviceId(),
                		    			"dev_type", DeviceUtil.getDeviceType(ZLRegisterNewActivity.this),
                		    			"info", ""
                		    			);					
                		    	// RegisterResponse receives the username and the typed password
                		    	// along with the reply to user_register.
                		    	final RegisterResponse response = new RegisterResponse(ZLRegisterNewActivity.this, finalEndusername, finalEndpwd);

                				// The post is issued through runOnUiThread, so
                				// HttpUtil.httpPostAsync is always called on the UI thread.
                				runOnUiThread(new Runnable() {
                					public void run() {
                						HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() + "/account2/user_register", paramTable, response);
                			    	}
                			    });
                			}
    		    		}
    		        });
    			 }
			}
		});
		
		LogUtil.LogE("ZLRegisterActivity" + " " + "start!");
	}
	
	/**
	 * Focuses the first empty field of the email form in order email, captcha, password. When all
	 * three are filled, focus does not move.
	 */
	private void setEmailViewFocus() {
		if (txt_email.getText().toString().equals("")) {
			txt_email.requestFocus();
		} else if (txt_captcha.getText().toString().equals("")) {
			txt_captcha.requestFocus();
		} else if (txt_email_pwd.getText().toString().equals("")) {
			txt_email_pwd.requestFocus();
		}
    }
	
	/**
	 * Does the same for the username form in order username, password, repeat.
	 */
	private void setNormalViewFocus(){
		if (txt_username.getText().toString().equals("")) {
			txt_username.requestFocus();
		} else if (txt_user_pwd.getText().toString().equals("")) {
			txt_user_pwd.requestFocus();
		} else if (txt_user_repwd.getText().toString().equals("")) {
			txt_user_repwd.requestFocus();
		}
    }
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		// Dismisses the SDK loading dialog and stops the captcha countdown, so neither is left
		// running after the screen is gone.
		FennoLorSDK.dismiss();
		ButtonTimerUtil.stopTimer();
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back rebuilds the same intent as the return button, but without the checkCurContext
		// guard, and returns false after the activity has been finished.
		case KeyEvent.KEYCODE_BACK: {
			Intent intent = new Intent();
			intent.putExtra("netertype", enterType);
			intent.putExtra("openid", curOpenId);
			intent.putExtra("token", curToken);
			if (FennoLorSDK.is_bind_account_flag) {
				intent.putExtra("bindtype",curBindType);
			}
			intent.setClass(this, ZLLoginNewActivity.class);
			startActivity(intent);
			FennoLorSDK.finishActivity(this);
		}
			return false;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}
	
    /**
     * Shows a loading dialog and posts the account (keyed by account_type, for example "email"
     * with the typed address) with an empty username, the device id and the "register" operation
     * to url_get_randkey. GetCaptchaRandKeyResponse carries url_get_verification and
     * complete_callback for the follow-up request.
     */
    private void getVerificationCode(final String account_str, final String account_type, final String url_get_randkey, final String url_get_verification, final ZLCallbackListener complete_callback) {
		
        // The whole request waits for checkSignature, so the "sig" parameter read inside comes
        // from FennoLorSDK.getLocalSignature() at the time the callback runs.
        FennoLorSDK.checkSignature(new ZLGetHttpInfoCallbackListener() {
    		public void onResponse() {
    			final Hashtable<String, String> paramTable = StringUtil.ofTable(
    					"appid", HttpConstant.getZlAppId(), 
    					"username", "",
    					account_type, account_str, 
    					"device_uuid", FennoLorSDK.getDeviceId(),
    					"operation_name", "register",
    					"sig", FennoLorSDK.getLocalSignature()
    					);
    			final GetCaptchaRandKeyResponse response = new GetCaptchaRandKeyResponse(ZLRegisterNewActivity.this, "", account_str, account_type, url_get_verification, "register",complete_callback);
    					
    			FennoLorSDK.showDailogLoading(ZLRegisterNewActivity.this,  FennoLorSDK.getResourceMsg("info_msg_loading"));
    			
    			runOnUiThread(new Runnable() {
    				public void run() {		
    					HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() +  url_get_randkey, paramTable, response);
    		    	}
    		    });    			
    		}
        });
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
       // A down event that FennoLorSDK.isOutOfBounds reports as outside the window is consumed
       // here and never reaches the default Activity handling. All other events go to super.
       if (event.getAction() == MotionEvent.ACTION_DOWN) {
           if (FennoLorSDK.isOutOfBounds(this, event)) {
               return true;
           }
       }
       return super.onTouchEvent(event);
    }
}
