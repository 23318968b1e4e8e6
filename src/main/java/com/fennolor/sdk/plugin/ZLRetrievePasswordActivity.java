/*
 * Drives a password-reset screen where the user enters a phone number or email address, requests a
 * verification code, and submits a new password. The account text picks the flow. A valid phone
 * number or email enables the code button, which calls getVerificationCode with either the SMS or
 * the email endpoints. The submit button checks the code and password, then MD5-hashes,
 * time-stamps and RSA-encodes the password before calling commitNewPassword. Both helpers build
 * their request only inside the FennoLorSDK.checkSignature callback, show a loading dialog and
 * post from the UI thread. The "netertype" extra is held in enterType and handed back to
 * ZLLoginNewActivity on return or Back.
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
import android.widget.Button;
import android.widget.EditText;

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

public class ZLRetrievePasswordActivity extends Activity {
	
	/**
	 * Holds the "netertype" extra read in onCreate; it becomes null if the starting intent lacks
	 * that extra, and is passed on unchanged to the login screen.
	 */
	private String enterType = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		int resourceId = FennoLorSDK.getResourceId("sdk_activity_retrieve_password"+FennoLorSDK.getLayoutPostfix(), "layout") ;
		// A layout id of zero or below is treated as a missing layout, so the activity finishes
		// before any view or listener is set up.
		if (resourceId <= 0) {
			finish();
		} else {
			super.setContentView(resourceId);
			FennoLorSDK.addActivity(this);
			FennoLorSDK.setActivityScreenOrientation(this);
			
			Intent intent = getIntent();
			enterType = intent.getStringExtra("netertype");
			
			final Button getPasswordButton = (Button)findViewById(FennoLorSDK.getResourceId("button_getpassword"));
			final Button getCaptchaButton = (Button)findViewById(FennoLorSDK.getResourceId("button_getcaptcha"));
			
			final EditText emailText = (EditText)findViewById(FennoLorSDK.getResourceId("txt_phonenum"));			
			final EditText captchaEdit = (EditText)findViewById(FennoLorSDK.getResourceId("txt_captcha"));
			final EditText pwdEdit = (EditText)findViewById(FennoLorSDK.getResourceId("txt_password"));
			emailText.setKeyListener(StringUtil.createEmailKeyFilter());
			captchaEdit.setKeyListener(StringUtil.createCaptchaKeyFilter());
			pwdEdit.setKeyListener(StringUtil.createPasswordKeyFilter());
			pwdEdit.setTypeface(Typeface.DEFAULT);
			pwdEdit.setTransformationMethod(new PasswordTransformationMethod());
			
			emailText.requestFocus();
			emailText.addTextChangedListener(new TextWatcher(){
	            @Override  
	            public void beforeTextChanged(CharSequence s, int start, int count, int after) {} 
	            @Override  
	            public void onTextChanged(CharSequence s, int start, int before, int count) {}  
	            @Override  
	            public void afterTextChanged(Editable s) {
		            String account = emailText.getText().toString();
		            // The code button is enabled only for a valid phone or email while no resend
		            // countdown is running. Typing "abc" disables it, and a valid email still
		            // leaves it disabled while ButtonTimerUtil.timer_running_flag is set.
		            if ((StringUtil.isPhoneNumber(account) || StringUtil.isEmailAddr(account)) && !ButtonTimerUtil.timer_running_flag) {
		            	getCaptchaButton.setEnabled(true);
		            } else {
		            	getCaptchaButton.setEnabled(false);
		            }
	            }
			}); 
			
			Button button_return = (Button)findViewById(FennoLorSDK.getResourceId("button_return"));
			button_return.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// When checkCurContext returns false the click does nothing and the screen
					// stays open.
					if (FennoLorSDK.checkCurContext())
					{
						Intent intent = new Intent();
						intent.putExtra("netertype", enterType);  
						intent.setClass(ZLRetrievePasswordActivity.this, ZLLoginNewActivity.class);
						ZLRetrievePasswordActivity.this.startActivity(intent);
						FennoLorSDK.finishActivity(ZLRetrievePasswordActivity.this);
					}
				}
			});
			
			getCaptchaButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {	
					//获取输入的手机号码或邮箱
					final String phonenum = emailText.getText().toString();
					// The network is checked before the account type, so with no connection only
					// the no-network toast appears.
					if (!DeviceUtil.isNetworkAvailable(FennoLorSDK.mContext)) {
						LogUtil.LogE(" register isNetworkAvailable error !");
						FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("info_msg_has_no_network"));
						return ;
					} 
					
					// A phone number uses the SMS code endpoints and an email the email ones. Any
					// other text only shows the invalid-input toast and sends nothing.
					if (StringUtil.isPhoneNumber(phonenum)) {
						String str_get_randkey_url = "/api/get_rand_for_captcha"; 
						String str_get_captcha_url = "/api/get_sms_captcha"; 
						//获取验证码
						getVerificationCode(phonenum, "cellphone", str_get_randkey_url, str_get_captcha_url, 
								new ZLCallbackListener() {
								@Override
								public void onResponse(int retCode, String msg) {
									// The 30-step resend countdown starts whatever retCode and msg
									// are passed to this callback.
									ButtonTimerUtil.startTimer(getCaptchaButton, 30, 
											FennoLorSDK.getResourceString("time_after_resend"), FennoLorSDK.getResourceString("get_verification_code"));
								}
						});
					} else if (StringUtil.isEmailAddr(phonenum)) {
						String str_get_randkey_url = "/api/get_rand_for_emailcaptcha"; 
						String str_get_captcha_url = "/api/get_email_captcha"; 
						
						//获取验证码
						getVerificationCode(phonenum, "email", str_get_randkey_url, str_get_captcha_url,
								new ZLCallbackListener() {
								@Override
								public void onResponse(int retCode, String msg) {
									// The same countdown as the phone branch, with the same
									// labels.
									ButtonTimerUtil.startTimer(getCaptchaButton, 30, 
											FennoLorSDK.getResourceString("time_after_resend"), FennoLorSDK.getResourceString("get_verification_code"));
								}
						});
					} else {
						FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("error_retrieve_pwd_input_invalid"));
					}
				}
			});
			
			getPasswordButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					final String phonenum = emailText.getText().toString();
					final String captchaCode = captchaEdit.getText().toString();
					if (captchaCode == null) {
						FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("error_captcha"));				               
			            return;
					} else if (captchaCode.equals("")){
						FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("input_verification_code"));
						return;
					}
					else if (FennoLorSDK.checkCurContext())
					{
						String password = pwdEdit.getText().toString();
			            // The single password field is passed as both arguments. If the check
			            // fails, the method returns with no request sent.
			            if (!FormatCheck.checkPassword(password, password, ZLRetrievePasswordActivity.this)) {
			            	LogUtil.LogE(" register UnionRSAUtil.RSAEncode error !");
			                return;
			            }
			            //MD5
			            String tempPassword = MD5Util.MD5Encode(password, "");
		        		//时间+密码
		        		String dataPassword = RSAUtil.getPasswordWithTime(tempPassword);
		        		//RSA加密后密码
			            final String rsaPassword = RSAUtil.RSAEncode(HttpConstant.getAppKey(), dataPassword);
	            		// The password is already hashed and encoded at this point. Without a
	            		// network the toast shows and the encoded value is dropped.
	            		if (!DeviceUtil.isNetworkAvailable(FennoLorSDK.mContext)) {
	            			LogUtil.LogE(" register isNetworkAvailable error !");
			            	FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("info_msg_has_no_network"));
			                return;
		            	}  else if (StringUtil.isPhoneNumber(phonenum)) {
		            		String str_commit_password_url = "/api/findpasswd_by_cellphone";
		            		// rsaPassword is what the server receives; the plain MD5 hash
		            		// tempPassword is given only to the response handler.
		            		commitNewPassword(phonenum, "cellphone", captchaCode, "smscaptcha", rsaPassword, 
		            				tempPassword, str_commit_password_url);
		            	} else if (StringUtil.isEmailAddr(phonenum)) {
		            		String str_commit_password_url = "/api/findpasswd_by_email";
		            		commitNewPassword(phonenum, "email", captchaCode, "emailcaptcha", rsaPassword, 
		            				tempPassword, str_commit_password_url);
		            	} else {
		            		FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("error_retrieve_pwd_input_invalid"));
		            	}
	            	}
				}
			});
			
			LogUtil.LogE("ZLRetrievePasswordActivity start!");
		}	
	}
	
	@Override
	public void onDestroy() {
        super.onDestroy();
        // Stopping the shared resend timer here keeps a running countdown from outliving this
        // screen's button.
        FennoLorSDK.dismiss();
        ButtonTimerUtil.stopTimer();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
			boolean ret = false;
	        // Back returns to the login screen with enterType and reports false. Every other key
	        // goes to the default handling.
	        if (KeyEvent.KEYCODE_BACK == keyCode) {
	        	Intent intent = new Intent();
				intent.putExtra("netertype", enterType);  
				intent.setClass(ZLRetrievePasswordActivity.this, ZLLoginNewActivity.class);
				ZLRetrievePasswordActivity.this.startActivity(intent);
				FennoLorSDK.finishActivity(ZLRetrievePasswordActivity.this);
	        } else {
	            ret = super.onKeyDown(keyCode, event);
	        }
	        return ret;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {  
		if(event.getAction() == MotionEvent.ACTION_DOWN) {  
			// A touch-down outside the window is consumed, so the default Activity handling never
			// sees it; that handling can otherwise close a dialog-styled activity on an outside
			// touch.
			if (FennoLorSDK.isOutOfBounds(this, event)) {
				return true;
			}
		}  
		return super.onTouchEvent(event);  
	}
	/**
	 * Posts the first step of code retrieval to url_get_randkey. GetCaptchaRandKeyResponse is
	 * given url_get_verification, the operation name and callback, so any follow-up request and
	 * the callback's invocation rest with it.
	 */
	private void getVerificationCode(final String account_str, final String account_type,
			final String url_get_randkey, final String url_get_verification, final ZLCallbackListener callback) {
		FennoLorSDK.checkSignature(new ZLGetHttpInfoCallbackListener(){
			@Override
			public void onResponse() {
				// account_type serves as the parameter key, so a phone flow sends "cellphone"
				// mapped to the number while "username" stays empty. The signature is read only
				// after checkSignature has answered.
				final Hashtable<String, String> paramTable = 
						StringUtil.ofTable("appid", HttpConstant.getZlAppId(), "username", "", account_type, account_str, 
								"device_uuid", FennoLorSDK.getDeviceId(), 
								"operation_name", "getbackpasswd", "sig", FennoLorSDK.getLocalSignature());
	    		//构建HttpResponseListener实例，用于接受出错返回信息
	    		final GetCaptchaRandKeyResponse response = new GetCaptchaRandKeyResponse(ZLRetrievePasswordActivity.this, "", 
	    				account_str, account_type, url_get_verification, "getbackpasswd", callback);
	    		
	    		FennoLorSDK.showDailogLoading(ZLRetrievePasswordActivity.this, FennoLorSDK.getResourceMsg("info_msg_loading"));
	    		
				// Posting through runOnUiThread starts the request on the main thread whichever
				// thread delivers the checkSignature callback.
				runOnUiThread(new Runnable() {
		            @Override
		            public void run() {
		            	HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() + url_get_randkey, paramTable, response);
		            }
		        });
			}
		});
	}
	
	/**
	 * Sends the reset in one request. For the email flow the table maps "email" to the address,
	 * "emailcaptcha" to the code and "passwd" to the RSA value.
	 */
	private void commitNewPassword(final String account_str, final String account_type, 
			final String captchaCode, final String captchaType,
			final String rsaPassword, final String tempPassword, final String url_commit_password) {
		FennoLorSDK.checkSignature(new ZLGetHttpInfoCallbackListener(){
			@Override
			public void onResponse() {
	    		FennoLorSDK.showDailogLoading(ZLRetrievePasswordActivity.this, FennoLorSDK.getResourceMsg("info_msg_resetpassword"));
	    		
    			final Hashtable<String, String> paramTable = 
						StringUtil.ofTable("appid", HttpConstant.getZlAppId(), account_type, account_str, 
								captchaType, captchaCode, "passwd", rsaPassword, "device_uuid", FennoLorSDK.getDeviceId(),
								"sig", FennoLorSDK.getLocalSignature());
		    	final ReSetPasswordNewResponse response = new ReSetPasswordNewResponse(ZLRetrievePasswordActivity.this,
		    			account_str, tempPassword)	;
		    	
		    	// This second showDailogLoading call, with the general loading text, follows the
		    	// reset-message call made above.
		    	FennoLorSDK.showDailogLoading(ZLRetrievePasswordActivity.this, FennoLorSDK.getResourceMsg("info_msg_loading"));
				
				runOnUiThread(new Runnable() {
		            @Override
		            public void run() {  
		            	HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() + url_commit_password, paramTable, response);
		            }
		        });
			}
		});
	}
}
