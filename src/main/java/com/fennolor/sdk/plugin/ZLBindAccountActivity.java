/*
 * Shows which of the PLATFORM_ZL, PLATFORM_FB and, when is_flexion_flag is false, PLATFORM_GP
 * accounts are bound to the current user, and lets the user bind or unbind each one. onCreate
 * reads userData, openid and token from the launching intent, stores the views in static fields
 * and calls refreshShowActivity. That method parses the bind info JSON, marks each platform "1" or
 * "0" in bindStateMap and restyles the matching views. A tap goes through clickBtnFun: an unbound
 * platform starts a bind through bindThirdPlatform, and a bound one is unbound through
 * unBindPlatform only while another platform stays bound.
 */
package com.fennolor.sdk.plugin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennolor.sdk.constant.HttpConstant;
import com.fennolor.sdk.http.HttpUtil;
import com.fennolor.sdk.http.ZLGetHttpInfoCallbackListener;
import com.fennolor.sdk.util.AccountType;
import com.fennolor.sdk.util.DeviceUtil;
import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.LogUtil;
import com.fennolor.sdk.util.StringUtil;
import com.fennolor.sharesdk.ZLThirdParty;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 账号绑定界面：google、facebook和zloong平台间的绑定
 */
public class ZLBindAccountActivity extends Activity {
	private final static String TAG = ZLBindAccountActivity.class
			.getSimpleName();
	
	/**
	 * Static so that refreshShowActivity can restyle them without an instance. They are assigned
	 * in onCreate, and a null button_bind_facebook is taken to mean that no bind screen has set
	 * them yet.
	 */
	private static ImageButton button_bind_facebook,button_bind_google,button_bind_zloong;
	private static Button button_close;
	private static ImageView img_bind_zloong_lock,
			img_bind_facebook_lock,img_bind_google_lock ;
	private static TextView txt_bind_zloong_connect,
			txt_bind_facebook_connect,txt_bind_google_connect,txt_usercenter;

	/**
	 * Token, openid and bind info JSON of the shown account. onCreate fills them from the intent
	 * and refreshShowActivity overwrites them; bindThirdPlatform and unBindPlatform read them.
	 */
	public static String curToken = "";
	public static String curOpenId = "";
	public static String curBindInfo = "";
	/**
	 * Maps a platform key to "1" (bound) or "0" (not bound), and clickBtnFun reads it to choose
	 * between binding and unbinding. The PLATFORM_GP key is only added when is_flexion_flag is
	 * false.
	 */
	private static HashMap<String, String> bindStateMap = new HashMap<String, String>();

	/**
	 * This method is static and writes to the static views. Until a bind screen has found them
	 * (a bind from the user center's page) only the bind state is kept.
	 */
	public static void refreshShowActivity(String accountBindInfo,String newOpenId,String newToken) {
		curBindInfo = accountBindInfo;
		curOpenId = newOpenId;
		curToken = newToken;
		if (button_bind_facebook == null) {
			return;
		}
		// Every platform is first reset to unbound, in both the map and the views. A platform
		// missing from the new bind info therefore shows as disconnected instead of keeping its
		// old state.
		bindStateMap.clear();
		bindStateMap.put(ThirdSDKUtils.PLATFORM_ZL, "0");
		bindStateMap.put(ThirdSDKUtils.PLATFORM_FB, "0");
		
		// The google views are only looked up when is_flexion_flag is false, so they are only
		// touched under the same condition.
		if(!FlexionUtils.getInstance().is_flexion_flag){
			bindStateMap.put(ThirdSDKUtils.PLATFORM_GP, "0");
			button_bind_google.setBackground(button_bind_google.getResources()
					.getDrawable(
							FennoLorSDK.getResourceId("sdk_img_disconnected_blank", "drawable")));
			img_bind_google_lock.setBackground(img_bind_google_lock.getResources()
					.getDrawable(
							FennoLorSDK.getResourceId("sdk_img_white_unlock", "drawable")));
			txt_bind_google_connect.setText(FennoLorSDK.getResourceString("plugin_bind_disconnected"));
		}
		
		button_bind_facebook.setBackground(button_bind_facebook.getResources()
				.getDrawable(
						FennoLorSDK.getResourceId("sdk_img_disconnected_blank", "drawable")));
		button_bind_zloong.setBackground(button_bind_zloong.getResources()
				.getDrawable(
						FennoLorSDK.getResourceId("sdk_img_disconnected_blank", "drawable")));
		img_bind_zloong_lock.setBackground(img_bind_zloong_lock.getResources()
				.getDrawable(
						FennoLorSDK.getResourceId("sdk_img_white_unlock", "drawable")));
		
		img_bind_facebook_lock.setBackground(img_bind_facebook_lock.getResources()
				.getDrawable(
						FennoLorSDK.getResourceId("sdk_img_white_unlock", "drawable")));
		
		txt_bind_zloong_connect.setText(FennoLorSDK.getResourceString("plugin_bind_disconnected"));
		txt_bind_facebook_connect.setText(FennoLorSDK.getResourceString("plugin_bind_disconnected"));
		try{
			// The bind info is a JSON map whose first entry's value is a list of account JSON
			// strings, and each account's showtype picks the platform it marks. For example, one
			// account with facebook_showtype and one with a smaller type below 4 that matches
			// neither platform type mark FB and ZL "1" and leave GP "0".
			Map<String, String> accountMap = JSONUtil
					.getStringMap(accountBindInfo);
			String accountInfo = accountMap.entrySet().iterator().next()
					.getValue();
			List<String> accountData = JSONUtil.getStringList(accountInfo);
			for(String accountStr : accountData){
				JSONObject accountObject = new JSONObject(accountStr);
				int showtype = Integer.valueOf(StringUtil
						.formatString(accountObject.getString("showtype")));
				if (showtype == AccountType.facebook_showtype) {
					bindStateMap.put(ThirdSDKUtils.PLATFORM_FB, "1");
					button_bind_facebook.setBackground(button_bind_facebook.getResources()
							.getDrawable(
									FennoLorSDK.getResourceId("sdk_img_connected_blank", "drawable")));
					
					img_bind_facebook_lock.setBackground(img_bind_facebook_lock.getResources()
							.getDrawable(
									FennoLorSDK.getResourceId("sdk_img_white_lock", "drawable")));
					txt_bind_facebook_connect.setText(FennoLorSDK.getResourceString("plugin_bind_connected"));
				} else if (showtype == AccountType.google_showtype && !FlexionUtils.getInstance().is_flexion_flag) {
					bindStateMap.put(ThirdSDKUtils.PLATFORM_GP, "1");
					button_bind_google.setBackground(button_bind_google.getResources()
							.getDrawable(
									FennoLorSDK.getResourceId("sdk_img_connected_blank", "drawable")));
					img_bind_google_lock.setBackground(img_bind_google_lock.getResources()
							.getDrawable(
									FennoLorSDK.getResourceId("sdk_img_white_lock", "drawable")));
					txt_bind_google_connect.setText(FennoLorSDK.getResourceString("plugin_bind_connected"));
				} else if (showtype < 4){
					// Any other showtype below 4 counts as a PLATFORM_ZL account. Larger unmatched
					// values, and the google type when is_flexion_flag is set, change nothing.
					bindStateMap.put(ThirdSDKUtils.PLATFORM_ZL, "1");
					button_bind_zloong.setBackground(button_bind_zloong.getResources()
							.getDrawable(
									FennoLorSDK.getResourceId("sdk_img_connected_blank", "drawable")));
					img_bind_zloong_lock.setBackground(img_bind_zloong_lock.getResources()
							.getDrawable(
									FennoLorSDK.getResourceId("sdk_img_white_lock", "drawable")));
					txt_bind_zloong_connect.setText(FennoLorSDK.getResourceString("plugin_bind_connected"));
				}
			}
		} catch (Exception ex) {
			// A parse failure, including a map with no entries, keeps whatever was marked before
			// it on top of the reset state above.
			ex.printStackTrace();
			FennoLorSDK.showShortToast("ZLBindAccountActivity refreshShowActivity get bindInfo to jsondata error!");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int resourceId;
		
		// The two builds use different layouts, and getLayoutPostfix is appended to either name.
		if (FlexionUtils.getInstance().is_flexion_flag) {
			resourceId = FennoLorSDK.getResourceId("sdk_activity_bind_flexion"
					+ FennoLorSDK.getLayoutPostfix(), "layout");
		} else {
			resourceId = FennoLorSDK.getResourceId("sdk_activity_bind"
					+ FennoLorSDK.getLayoutPostfix(), "layout");
		}
		
		// Without a layout resource the screen closes at once and no views are looked up.
		if (resourceId <= 0) {
			finish();
		} else {
			super.setContentView(resourceId);
			FennoLorSDK.addActivity(this);
			FennoLorSDK.setActivityScreenOrientation(this);
			
			curBindInfo = getIntent().getStringExtra("userData");
			// Bind info, openid and token from the intent are all required. If any of them is null
			// or empty, the screen finishes, the SDK's activity list and bind flags are cleared,
			// and a toast is shown.
			if (curBindInfo != null && !TextUtils.isEmpty(curBindInfo)) {
				curOpenId = getIntent().getStringExtra("openid");
				curToken = getIntent().getStringExtra("token");
				if (curOpenId == null || TextUtils.isEmpty(curOpenId)
						|| curToken == null || TextUtils.isEmpty(curToken)) {
					FennoLorSDK.finishActivity(this);
					FennoLorSDK.clearActivitys();
					clearBindStateInfo();
					FennoLorSDK.showShortToast("ZLBindAccountActivity userData is null! Please try again!");
				}else{
					
					button_close = (Button) findViewById(FennoLorSDK.getResourceId("button_close"));
					button_bind_zloong = (ImageButton) findViewById(FennoLorSDK.getResourceId("button_bind_zloong")); 
					button_bind_facebook = (ImageButton) findViewById(FennoLorSDK.getResourceId("button_bind_facebook"));
					img_bind_zloong_lock = (ImageView) findViewById(FennoLorSDK.getResourceId("img_bind_zloong_lock"));
					img_bind_facebook_lock = (ImageView) findViewById(FennoLorSDK.getResourceId("img_bind_facebook_lock"));
					txt_bind_zloong_connect = (TextView) findViewById(FennoLorSDK.getResourceId("txt_bind_zloong_connect"));
					txt_bind_facebook_connect = (TextView) findViewById(FennoLorSDK.getResourceId("txt_bind_facebook_connect"));
					
					txt_usercenter = (TextView) findViewById(FennoLorSDK.getResourceId("txt_usercenter"));
					
					button_close.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							clearBindStateInfo();
							FennoLorSDK.finishActivity(ZLBindAccountActivity.this);
							FennoLorSDK.clearActivitys();
						}
					});
					
					button_bind_zloong.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							clickBtnFun(ThirdSDKUtils.PLATFORM_ZL);
						}
					});
					
					button_bind_facebook.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							clickBtnFun(ThirdSDKUtils.PLATFORM_FB);
						}
					});
					
					// Starting values so that clickBtnFun always finds these keys.
					// refreshShowActivity below replaces them with the parsed states.
					bindStateMap.put(ThirdSDKUtils.PLATFORM_ZL, "0");
					bindStateMap.put(ThirdSDKUtils.PLATFORM_FB, "0");
					
					txt_usercenter.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
					txt_usercenter.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// startUserCenter is posted to the UI thread of this activity.
							ZLBindAccountActivity.this.runOnUiThread(new Runnable() {
								public void run() {
									FennoLorSDK.startUserCenter();
								}
							});
						}
					});
					
					if(!FlexionUtils.getInstance().is_flexion_flag){
						button_bind_google = (ImageButton) findViewById(FennoLorSDK.getResourceId("button_bind_google"));
						img_bind_google_lock = (ImageView) findViewById(FennoLorSDK.getResourceId("img_bind_google_lock"));
						txt_bind_google_connect = (TextView) findViewById(FennoLorSDK.getResourceId("txt_bind_google_connect"));
						
						button_bind_google.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								clickBtnFun(ThirdSDKUtils.PLATFORM_GP);
							}
						});
						
						bindStateMap.put(ThirdSDKUtils.PLATFORM_GP, "0");
					}
					
					// Called only after every view, including the google ones, has been found, so
					// the static views are non-null when it restyles them.
					refreshShowActivity(curBindInfo, curOpenId, curToken);
					
					LogUtil.LogE("ZLBindAccountActivity start!");
				}
			} else {
				FennoLorSDK.finishActivity(this);
				FennoLorSDK.clearActivitys();
				clearBindStateInfo();
				FennoLorSDK.showShortToast("ZLBindAccountActivity curBindInfo is null! Please try again!");
			}
		}
	}

	public void onDestroy() {
		super.onDestroy();
		// The bind flags are cleared however the screen was closed.
		FennoLorSDK.dismiss();
		clearBindStateInfo();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean is_deal = false;
		// Back clears is_bind_account_flag and finishes this class through FennoLorSDK instead of
		// passing the key on. The token and openid are cleared later by onDestroy.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			FennoLorSDK.is_bind_account_flag = false;
			FennoLorSDK.finishActivity(ZLBindAccountActivity.class);
		} else {
			is_deal = super.onKeyDown(keyCode, event);
		}
		return is_deal;
	}

	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// A touch-down that isOutOfBounds reports as outside is consumed and not passed to the
			// default handling.
			if (FennoLorSDK.isOutOfBounds(this, event)) {
				return true;
			} else {
				return super.onTouchEvent(event);
			}
		} else {
			return super.onTouchEvent(event);
		}
	}

	/**
	 * 清除绑定时的临时变量
	 */
	private void clearBindStateInfo(){
		// Resets the SDK-wide values that bindThirdPlatform sets. It is called on close, on
		// destroy and when the intent data is missing.
		FennoLorSDK.is_bind_account_flag = false;
		FennoLorSDK.saveBindAccountToken = "";
		FennoLorSDK.saveBindAccountOpenid = "";
	}
	
	/**
	 * 根据绑定帐号类型去授权用户登录
	 */
	private void bindThirdPlatform(String bindtype) {
		// Nothing happens when checkCurContext fails, and without a network only a toast is shown.
		if (FennoLorSDK.checkCurContext()) {
			if (!DeviceUtil.isNetworkAvailable(this)) {
				LogUtil.LogE(" register isNetworkAvailable error !");
				FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("info_msg_has_no_network"));
			} else {
				// These SDK-wide values carry the current account into the bind flow started
				// below, and clearBindStateInfo resets them.
				FennoLorSDK.is_guest_login_bind = false;// 不是游客绑定
				FennoLorSDK.is_bind_account_flag = true;
				FennoLorSDK.saveBindAccountOpenid = curOpenId;
				FennoLorSDK.saveBindAccountToken = curToken;
				final String bindType = bindtype;
				// A PLATFORM_ZL bind opens ZLLoginNewActivity with openid, token, bindtype and
				// netertype "usercenter_bind". Any other type goes to ThirdSDKUtils.thirdLogin
				// with this activity.
				if (bindType.equals(ThirdSDKUtils.PLATFORM_ZL)) {
					ZLBindAccountActivity.this
							.runOnUiThread(new Runnable() {
								public void run() {
									Intent intent = new Intent();
									intent.putExtra("openid",
											curOpenId);
									intent.putExtra(
											"bindtype",
											ThirdSDKUtils.PLATFORM_ZL);
									intent.putExtra("token",
											curToken);
									intent.putExtra("netertype",
											"usercenter_bind");
									intent.setClass(
											ZLBindAccountActivity.this,
											ZLLoginNewActivity.class);
									ZLBindAccountActivity.this.startActivity(intent);
								}
							});
				} else {
					ZLBindAccountActivity.this
					.runOnUiThread(new Runnable() {
						public void run() {
							ThirdSDKUtils.thirdLogin(ZLBindAccountActivity.this,bindType);
						}
					});
				}
			}
		}
	}
	
	/**
	 * 点击三方按钮-检查绑定状态并提示
	 */
	private void clickBtnFun(String bindType){
		// Counts the other platforms marked "1", and a bound platform may only be unbound while
		// that count is above zero. For example, with ZL "1", FB "1" and GP "0", tapping FB counts
		// ZL, num is 1 and the unbind starts. If only ZL is "1", tapping it gives num 0 and shows
		// the unbind_last_account_error toast.
		String curBindState = bindStateMap.get(bindType);
		if(curBindState.equals("1")){
			int num = 0;
			for(String bindStateKey : bindStateMap.keySet()){
				if(!bindStateKey.equals(bindType) && bindStateMap.get(bindStateKey).equals("1")){
					num++;
				}
			}
			if(num > 0){
				if (bindType == null || TextUtils.isEmpty(bindType)) {
					FennoLorSDK.showShortToast("ZLBindAccountActivity    unBind : params info error!");
					LogUtil.LogE(TAG+"ZLBindAccountActivity    unBind : params info error!");
				}else{
					unBindPlatform(bindType);
				}
			}else if(num == 0){
				FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("unbind_last_account_error"));
				LogUtil.LogE(TAG+FennoLorSDK.getResourceString("unbind_last_account_error"));
			}
		}else if(curBindState.equals("0")){
			// An unbound platform starts a bind instead.
			bindThirdPlatform(bindType);
		}
	}

	/**
	 * 解除绑定操作-提交数据到服务器
	 */
	private void unBindPlatform(String unBindType) {
		// Maps the platform key to the showtype searched for in the bind info. An unknown key
		// keeps common_showtype, the same as PLATFORM_ZL.
		String unBindToken = "";
		String unBindOpenId = "";
		int unBindShowType = AccountType.common_showtype;
		String userName = "";
		
		if(unBindType.equals(ThirdSDKUtils.PLATFORM_FB)){
			unBindShowType = AccountType.facebook_showtype;
		}else if(unBindType.equals(ThirdSDKUtils.PLATFORM_GP)){
			unBindShowType = AccountType.google_showtype;
		}else if(unBindType.equals(ThirdSDKUtils.PLATFORM_ZL)){
			unBindShowType = AccountType.common_showtype;
		}
		
		try {
			// Walks the same account list that refreshShowActivity parses and stops at the first
			// match. When unBindShowType is above 4, a match needs an equal showtype. When
			// unBindShowType is common_showtype, a match needs a showtype from 1 to 3, and that
			// account's showname is kept as the user name.
			Map<String, String> accountMap = JSONUtil.getStringMap(curBindInfo);
			String accountInfo = accountMap.entrySet().iterator().next().getValue();
			List<String> accountData = JSONUtil.getStringList(accountInfo);
			for(String accountStr : accountData){
				JSONObject accountObject = new JSONObject(accountStr);
				int showtype = Integer.valueOf(StringUtil.formatString(accountObject.getString("showtype")));
				String newToken = StringUtil.formatString(accountObject.getString("token"));
				String newOpenid = StringUtil.formatString(accountObject.getString("openid"));
				if(unBindShowType > 4 && unBindShowType == showtype){
					unBindToken = newToken;
					unBindOpenId = newOpenid;
					break;
				}else if(showtype > 0 && unBindShowType == AccountType.common_showtype && showtype < 4){
					unBindToken = newToken;
					unBindOpenId = newOpenid;
					userName = StringUtil.formatString(accountObject.getString("showname"));
					break;
				}
				
			}
			
			// If no account matched, or the matched one has an empty token or openid, no request
			// is sent.
			if (unBindToken == null || TextUtils.isEmpty(unBindToken)
					|| unBindOpenId == null || TextUtils.isEmpty(unBindOpenId)) {
				FennoLorSDK.showShortToast("ZLBindAccountActivity    unBindPlatform : token and openid error!");
				LogUtil.LogE(TAG+"ZLBindAccountActivity    unBindPlatform : token and openid error!");
				return;
			}
			
			// Final copies so that the anonymous callback below can capture them.
			final String curBindOpenId = unBindOpenId;
			final String curBindToken = unBindToken;
			final String curBindType = unBindType;
			final String curUserName = userName;
			// The parameter table is only built inside the checkSignature callback, so sig comes
			// from getLocalSignature after the check has responded. The loading dialog is shown
			// before the asynchronous post to unbind_account, and the result goes to
			// UnBindAccountResponse together with the stored user name.
			FennoLorSDK.checkSignature(new ZLGetHttpInfoCallbackListener() {
				public void onResponse() {
					final Hashtable<String, String> paramTable = StringUtil.ofTable(
							"appid", HttpConstant.getZlAppId(), "openid",
							curBindOpenId, "sig", FennoLorSDK.getLocalSignature(),
							"token", curBindToken, "bindtype", curBindType,
							"dev_id", FennoLorSDK.getDeviceId(), "info", "");					
					FennoLorSDK.showDailogLoading(ZLBindAccountActivity.this, FennoLorSDK.getResourceMsg("info_msg_loading"));
					final UnBindAccountResponse response = new UnBindAccountResponse(ZLBindAccountActivity.this,
							curUserName);
					ZLBindAccountActivity.this.runOnUiThread(new Runnable() {
						public void run() {
							HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl()
									+ "/account2/unbind_account",
									paramTable, response);
						}
					});
				}
			});
		} catch (Exception ex) {
			// Any JSON or parsing error ends the unbind with a toast and a log entry, and no
			// request is sent.
			ex.printStackTrace();
			FennoLorSDK.showShortToast("ZLBindAccountActivity    unBindPlatform : params info error!");
			LogUtil.LogE(TAG+"ZLBindAccountActivity    unBindPlatform : params info error!");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every activity result is passed on to ZLThirdParty along with this activity.
		ZLThirdParty.getInstance().onActivityResult(
				ZLBindAccountActivity.this,requestCode, resultCode, data);
	}
	
}
