/*
 * Shows a form for an email address, password and emailed captcha, and links that email account to
 * the guest or user-center session it was opened with. The "netertype" intent extra decides which
 * token and openid are copied into static fields. The captcha button first checks the app
 * signature and then posts to a rand-key endpoint, whose response handler receives the captcha
 * endpoint and starts the resend countdown when it reports back. The register button checks the
 * input, encrypts the password, checks the signature again and posts to bind_new_account. Back
 * navigation, by button or key, reopens ZLGuestLoginBindActivity with the same extras.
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
import android.widget.TextView;

import com.fennolor.sdk.constant.HttpConstant;
import com.fennolor.sdk.http.HttpUtil;
import com.fennolor.sdk.http.ZLCallbackListener;
import com.fennolor.sdk.http.ZLGetHttpInfoCallbackListener;
import com.fennolor.sdk.util.AccountKey;
import com.fennolor.sdk.util.ButtonTimerUtil;
import com.fennolor.sdk.util.DeviceUtil;
import com.fennolor.sdk.util.LogUtil;
import com.fennolor.sdk.util.MD5Util;
import com.fennolor.sdk.util.RSAUtil;
import com.fennolor.sdk.util.StringUtil;

import java.util.Hashtable;

/**
 * Registers the account for a guest or user-center login, or binds a new email account to one,
 * using an emailed captcha. The screen runs inside the FennoLorSDK activity stack.
 */
public class ZLBindRegisterActivity extends Activity {
    private static final String TAG = ZLBindRegisterActivity.class.getSimpleName();

    /**
     * Static, so these values are shared by every instance and outlive this activity; a missing or
     * unrecognised "netertype" leaves whatever an earlier instance stored.
     */
    private static String curToken = "";
    private static String curOpenId = "";
    /**
     * Only the "usercenter_bind" entry sets this.
     */
    private static String curBindType = "";
    private EditText txt_captcha;
    private EditText txt_email_pwd;
    private Button button_get_captcha;
    private EditText txt_email;
    private TextView txt_bind_tips;
    /**
     * Becomes null when the intent has no "netertype" extra, because getStringExtra returns null
     * for a missing key; the back handlers pass it on unchanged.
     */
    private String enterType = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is looked up by name plus a layout postfix from the SDK. A result of zero or
        // less means no such resource, so the activity finishes without building any views or
        // listeners.
        int setContentViewId = FennoLorSDK.getResourceId("sdk_activity_bind_register" + FennoLorSDK.getLayoutPostfix(), "layout");
        if(setContentViewId <= 0){
            finish();
        } else{
            super.setContentView(setContentViewId);
            // Registers this screen with the SDK's activity list so that finishActivity and
            // clearActivitys can close it later.
            FennoLorSDK.addActivity(this);
            FennoLorSDK.setActivityScreenOrientation(this);
            enterType = getIntent().getStringExtra("netertype");
            if(enterType != null && !enterType.isEmpty()){
                // "first_login" blanks the token and openid, so a register tap from this entry
                // fails the non-empty check below and takes the error branch.
                if(enterType.equals("first_login")){
                    curToken = "";
                    curOpenId = "";
                }
                else if(enterType.equals("guest_bind")){
                    curToken = getIntent().getStringExtra("token");
                    curOpenId = getIntent().getStringExtra("openid");
                }
                else if(enterType.equals("usercenter_bind")){
                    curToken = getIntent().getStringExtra("token");
                    curOpenId = getIntent().getStringExtra("openid");
                    curBindType = getIntent().getStringExtra("bindtype");
                }
            }

            txt_captcha = (EditText) this.findViewById(FennoLorSDK.getResourceId("txt_captcha"));
            txt_email_pwd = (EditText) this.findViewById(FennoLorSDK.getResourceId("txt_email_pwd"));
            button_get_captcha = (Button) this.findViewById(FennoLorSDK.getResourceId("button_get_captcha"));

            txt_email = (EditText) this.findViewById(FennoLorSDK.getResourceId("txt_email"));
            txt_bind_tips = (TextView) this.findViewById(FennoLorSDK.getResourceId("txt_bind_tips"));

            Button button_return = (Button) this.findViewById(FennoLorSDK.getResourceId("button_return"));
            Button button_register = (Button) this.findViewById(FennoLorSDK.getResourceId("button_register"));


            txt_email_pwd.setTypeface(Typeface.DEFAULT);
            txt_email_pwd.setTransformationMethod(new PasswordTransformationMethod());
            // Re-evaluated after every edit. The captcha button is enabled only while the text is
            // a valid email and no resend countdown is running, so typing cannot re-enable it
            // during a countdown.
            txt_email.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (FormatCheck.checkEmailAddress(txt_email.getText().toString()) && ButtonTimerUtil.timer_running_flag == false) {
                        button_get_captcha.setEnabled(true);
                    } else {
                        button_get_captcha.setEnabled(false);
                    }
                }


            });
            button_return.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Navigation happens only when the SDK reports a usable context; otherwise the
                    // tap does nothing.
                    if (FennoLorSDK.checkCurContext()) {
                        Intent intent = new Intent(ZLBindRegisterActivity.this, ZLGuestLoginBindActivity.class);
                        intent.putExtra("netertype",enterType);
                        intent.putExtra("openid",curOpenId);
                        intent.putExtra("token", curToken);
                        AccountKey accountKey = FennoLorSDK.mAccountInfo.getCurAccount();
                        // The extra key is spelled "accoutKey", and the receiving screen must read
                        // that same key.
                        intent.putExtra("accoutKey", accountKey);
                        startActivity(intent);
                        FennoLorSDK.finishActivity(ZLBindRegisterActivity.this);
                    }
                }
            });
            button_get_captcha.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (!DeviceUtil.isNetworkAvailable(FennoLorSDK.mContext)) {
                        LogUtil.LogE(TAG + " register isNetworkAvailable error !");
                        FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("info_msg_has_no_network"));
                    } else {
                        // The first endpoint is posted to directly. The second is only passed to
                        // the rand-key response handler.
                        getVerificationCode(txt_email.getText().toString(), "email", "/api/get_rand_for_emailcaptcha", "/api/get_email_captcha", new ZLCallbackListener() {
                            @Override
                            public void onResponse(int responseCode, String responseDesc) {
                                // Starts the countdown with a value of 30 whenever the callback
                                // fires, without reading responseCode or responseDesc.
                                ButtonTimerUtil.startTimer(button_get_captcha, 30, FennoLorSDK.getResourceString("time_after_resend"), FennoLorSDK.getResourceString("get_verification_code"));
                            }
                        });
                    }
                }
            });


            button_register.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    String email = txt_email.getText().toString();
                    String email_pwd = txt_email_pwd.getText().toString();
                    txt_captcha.getText().toString();

                    final String endusername = email;
                    final String endpwd = email_pwd;
                    // The password field is passed to checkPassword as both the password and its
                    // repeat, because this form has no confirmation field.
                    final String endrepwd = email_pwd;

                    final String captcha = txt_captcha.getText().toString();
                    // Format is checked before emptiness, so an empty field gets the invalid-input
                    // toast.
                    if (!FormatCheck.checkEmailAddress(endusername)) {
                        FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("error_retrieve_pwd_input_invalid"));
                    } else if (endusername == null || "".equals(endusername)) {
                        FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("error_msg_username_null"));
                    } else {
                    	// The toast for a failed check, if any, comes from checkPassword, which
                    	// receives this activity; only a log line is written here.
                    	if (!FormatCheck.checkPassword(endpwd, endrepwd, ZLBindRegisterActivity.this)) {
                            LogUtil.LogE(" register checkPassword error !");
                        } else {
                            // The plaintext is MD5-digested with an empty second argument. That
                            // digest goes through RSAUtil.getPasswordWithTime and is RSA-encoded
                            // with the app key, so only endpassword goes into the request.
                            String md5Pwd = MD5Util.MD5Encode(endpwd, "");
                            final String endpassword = RSAUtil.RSAEncode(HttpConstant.getAppKey(), RSAUtil.getPasswordWithTime(md5Pwd));


                            final String endCaptcha = captcha;
                            if (!DeviceUtil.isNetworkAvailable(FennoLorSDK.mContext)) {
                                LogUtil.LogE(" register isNetworkAvailable error !");
                                FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("info_msg_has_no_network"));
                            } else {
                                // The signature check runs first, and the bind request is built
                                // only in its onResponse callback.
                                FennoLorSDK.checkSignature(new ZLGetHttpInfoCallbackListener() {
                                    @Override
                                    public void onResponse() {

                                    // Binding needs a non-empty token and openid and the SDK's
                                    // guest-bind flag. Any other state closes this screen, clears
                                    // the SDK's activities and shows a login error instead.
                                    if(curToken != null && curOpenId != null && !curToken.isEmpty() && !curOpenId.isEmpty()
                                            && FennoLorSDK.is_guest_login_bind){
                                        FennoLorSDK.showDailogLoading(ZLBindRegisterActivity.this, FennoLorSDK.getResourceMsg("info_msg_registering"));
                                        // Pairs are given as alternating key and value arguments.
                                        // The captcha typed by the user is sent as "code", and
                                        // "info" is always empty.
                                        final Hashtable<String, String> paramTable = StringUtil.ofTable(
                                                "appid", HttpConstant.getZlAppId(),
                                                "sig", FennoLorSDK.getLocalSignature(),
                                                "name", endusername,
                                                "passwd", endpassword,
                                                "code", endCaptcha,
                                                "dev_id", FennoLorSDK.getDeviceId(),
                                                "dev_type",DeviceUtil.getDeviceType(ZLBindRegisterActivity.this),
                                                "openid", curOpenId,
                                                "token", curToken,
                                                "info", "");

                                        final GuestBindFennolorAccountResponse response = new GuestBindFennolorAccountResponse(ZLBindRegisterActivity.this);
                                        // The HTTP call is started from the UI thread, whichever
                                        // thread the signature callback ran on. The result goes to
                                        // GuestBindFennolorAccountResponse, which is built with
                                        // this activity.
                                        ZLBindRegisterActivity.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl()+"/account2/bind_new_account",paramTable, response);
                                            }
                                        });
                                    }
                                    else{
                                        // This activity is finished before the whole SDK stack is
                                        // cleared, and the toast is shown after both.
                                        FennoLorSDK.finishActivity(ZLBindRegisterActivity.this);
                                        FennoLorSDK.clearActivitys();
                                        FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("error_msg_login_error"));
                                    }
                                    }
                                });
                            }
                        }
                    }
                }
            });
            LogUtil.LogE("ZLRegisterActivity start!");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The countdown is stopped here because its running flag also decides whether the captcha
        // button can be enabled.
        FennoLorSDK.dismiss();
        ButtonTimerUtil.stopTimer();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to ZLGuestLoginBindActivity with the same extras as the return button, not to
        // whatever lies below in the task. Returning false without calling super skips the default
        // back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(ZLBindRegisterActivity.this, ZLGuestLoginBindActivity.class);
            intent.putExtra("netertype",enterType);
            intent.putExtra("openid",curOpenId);
            intent.putExtra("token", curToken);
            AccountKey accountKey = FennoLorSDK.mAccountInfo.getCurAccount();
            intent.putExtra("accoutKey", accountKey);
            startActivity(intent);
            FennoLorSDK.finishActivity(ZLBindRegisterActivity.this);
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * The account_type argument becomes a request key, so "email" sends the address under "email",
     * while "username" is always empty.
     */
    private void getVerificationCode(final String account_str, final String account_type, final String url_get_randkey, final String url_get_verification, final ZLCallbackListener complete_callback){
        FennoLorSDK.checkSignature(new ZLGetHttpInfoCallbackListener() {
            @Override
            public void onResponse() {
                // The request is built only after the signature check calls back, so
                // getLocalSignature reads the value that check produced.
                final Hashtable<String, String> paramTable = StringUtil.ofTable(
                        "appid", HttpConstant.getZlAppId(),
                        "username", "",
                        account_type, account_str,
                        "device_uuid", FennoLorSDK.getDeviceId(),
                        "operation_name", "register",
                        "sig", FennoLorSDK.getLocalSignature());
                // The handler gets the account, its type, the verification endpoint, the
                // "register" operation and the completion callback, so the follow-up request and
                // the countdown depend on it. The loading dialog is shown before the post starts.
                final GetCaptchaRandKeyResponse response = new GetCaptchaRandKeyResponse(ZLBindRegisterActivity.this, "", account_str, account_type, url_get_verification, "register", complete_callback);
                FennoLorSDK.showDailogLoading(ZLBindRegisterActivity.this, FennoLorSDK.getResourceMsg("info_msg_loading"));

                ZLBindRegisterActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl()+url_get_randkey, paramTable, response);
                    }
                });
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A press outside the window's bounds is consumed and does not reach
        // Activity.onTouchEvent. That default handler can finish a window-style activity on an
        // outside touch, so this keeps the form open.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (FennoLorSDK.isOutOfBounds(this, event))
                return true;
        }
        return super.onTouchEvent(event);
    }
}
