/*
 * onCreate reads the "netertype" extra into enterType, which decides which controls are visible
 * and, for the two bind entries, fills the static token, openid and bind type. Login checks the
 * input and the network, then calls FennoLorSDK.checkSignature. Its callback builds the request: a
 * bind to /account2/bind_with_passwd when FennoLorSDK.is_bind_account_flag is set, otherwise a
 * plain login to /account2/login_with_passwd with device details. In both requests the password is
 * MD5-hashed, then timestamped by RSAUtil.getPasswordWithTime, then RSA-encoded with the app key.
 * The register and forgot-password links pass enterType on, and the register link also passes the
 * bind data. Close, return and the back key reopen ZLFirstLoginNewActivity only when enterType is
 * "first_login".
 */
package com.fennolor.sdk.plugin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fennolor.sdk.constant.HttpConstant;
import com.fennolor.sdk.http.HttpUtil;
import com.fennolor.sdk.http.ZLGetHttpInfoCallbackListener;
import com.fennolor.sdk.util.DeviceUtil;
import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.LogUtil;
import com.fennolor.sdk.util.MD5Util;
import com.fennolor.sdk.util.RSAUtil;
import com.fennolor.sdk.util.StringUtil;

import java.util.Hashtable;

/**
 * Username and password login screen. It also binds a Fennolor account to a guest or user-center
 * account, depending on the "netertype" extra and FennoLorSDK.is_bind_account_flag.
 */
public class ZLLoginNewActivity extends Activity {
    /**
     * Static fields: only the "guest_bind" and "usercenter_bind" entries assign them. Any other
     * entry keeps whatever an earlier instance stored. "guest_bind" always binds a Fennolor
     * account, so its bind type is ThirdSDKUtils.PLATFORM_ZL.
     */
    private static String curToken = "";
    private static String curOpenId = "";
    private static String curBindType = "";
    /**
     * A per-instance field, null when the intent has no "netertype" extra; every use below checks
     * for null before calling equals.
     */
    private String enterType = "";

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unlike the guest screen, there is one layout name with no Flexion variant, plus the
        // SDK's layout postfix.
        int layoutId = FennoLorSDK.getResourceId("sdk_activity_login_new" + FennoLorSDK.getLayoutPostfix(), "layout");
        if (layoutId <= 0) {
            finish();
            return;
        } else {
            super.setContentView(layoutId);
            FennoLorSDK.addActivity(this);
            FennoLorSDK.setActivityScreenOrientation(this);

            enterType = getIntent().getStringExtra("netertype");

            Button button_return = (Button) findViewById(FennoLorSDK.getResourceId("button_return"));
            Button button_close = (Button) findViewById(FennoLorSDK.getResourceId("button_close"));
            Button loginButton = (Button) findViewById(FennoLorSDK.getResourceId("button_login"));
            Button registerButton = (Button) findViewById(FennoLorSDK.getResourceId("button_register"));
            TextView getpasswordText = (TextView) findViewById(FennoLorSDK.getResourceId("txt_getpassword"));
            getpasswordText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            final EditText usernameEdit = (EditText) findViewById(FennoLorSDK.getResourceId("txt_username"));
            final EditText passwordEdit = (EditText) findViewById(FennoLorSDK.getResourceId("txt_password"));
            // These key listeners from StringUtil decide which keys the username and password
            // fields accept.
            usernameEdit.setKeyListener(StringUtil.createAccountKeyFilter());
            passwordEdit.setKeyListener(StringUtil.createPasswordKeyFilter());
            passwordEdit.setTypeface(Typeface.DEFAULT);
            // Masks the typed password; the typeface is set to the default one just before this.
            passwordEdit.setTransformationMethod(new PasswordTransformationMethod());
            // An optional prefilled username; when it is present, focus moves straight to the
            // password field.
            String username = getIntent().getStringExtra("username");

            // A null, empty or unknown enterType skips every branch: the controls keep their
            // layout visibility and the static bind fields keep their earlier values.
            if (null != enterType && !enterType.isEmpty()) {
                if (enterType.equals("first_login")) {
                    button_return.setVisibility(View.VISIBLE);
                    getpasswordText.setVisibility(View.VISIBLE);
                } else if (enterType.equals("guest_bind")) {
                    button_return.setVisibility(View.INVISIBLE);
                    getpasswordText.setVisibility(View.INVISIBLE);
                    // Either extra may be missing, in which case the value is null; the bind
                    // guards in the register and login handlers reject that later.
                    curToken = getIntent().getStringExtra("token");
                    curOpenId = getIntent().getStringExtra("openid");
                    curBindType = ThirdSDKUtils.PLATFORM_ZL;
                } else if (enterType.equals("usercenter_bind")) {
                    button_return.setVisibility(View.INVISIBLE);
                    getpasswordText.setVisibility(View.INVISIBLE);
                    curToken = getIntent().getStringExtra("token");
                    curOpenId = getIntent().getStringExtra("openid");
                    // A user-center bind takes its bind type from the "bindtype" extra, while the
                    // guest bind fixes it to PLATFORM_ZL.
                    curBindType = getIntent().getStringExtra("bindtype");
                }
            }

            // Handles both null and "" the same way: the field stays empty and focus goes to the
            // username.
            if ((username != null) && (!username.equals(""))) {
                usernameEdit.setText(username);
                passwordEdit.requestFocus();
            } else {
                usernameEdit.requestFocus();
            }

            // The screen is always finished; only "first_login" also opens
            // ZLFirstLoginNewActivity, so a null or empty enterType just closes the screen.
            button_return.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    if (!FennoLorSDK.checkCurContext()) {
                        return;
                    }

                    FennoLorSDK.finishActivity(ZLLoginNewActivity.this);
                    if (null == enterType || enterType.isEmpty() || enterType.equals("first_login")) {
                        if (null != enterType && enterType.equals("first_login")) {
                            Intent intent = new Intent();
                            intent.setClass(ZLLoginNewActivity.this, ZLFirstLoginNewActivity.class);
                            startActivity(intent);
                            FennoLorSDK.finishActivity(ZLLoginNewActivity.this);
                        }
                    }
                }
            });

            // enterType is forwarded so the register screen knows which entry led here.
            registerButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    if (!FennoLorSDK.checkCurContext()) {
                        return;
                    }

                    Intent intent = new Intent();
                    intent.putExtra("netertype", enterType);
                    intent.setClass(ZLLoginNewActivity.this, ZLRegisterNewActivity.class);
                    // In bind mode, all three static values must be non-null and non-empty. For
                    // example, a "guest_bind" entry without a "token" extra leaves curToken null,
                    // so the handler closes the screens and shows the login error instead of
                    // opening registration.
                    if (FennoLorSDK.is_bind_account_flag) {
                        if (curToken == null || curOpenId == null || curToken.isEmpty() || curOpenId.isEmpty() || curBindType == null || curBindType.isEmpty()) {
                            FennoLorSDK.finishActivity(ZLLoginNewActivity.this);
                            FennoLorSDK.clearActivitys();
                            FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("error_msg_login_error"));
                            return;
                        }
                        // The bind data goes with the register intent so that a new account can be
                        // bound.
                        intent.putExtra("openid", curOpenId);
                        intent.putExtra("token", curToken);
                        intent.putExtra("bindtype", curBindType);
                    } else {
                        intent.setClass(ZLLoginNewActivity.this,
                                ZLRegisterNewActivity.class);
                    }
                    startActivity(intent);
                    FennoLorSDK.finishActivity(ZLLoginNewActivity.this);
                }
            });
            // Only enterType is passed to ZLRetrievePasswordActivity, and this screen then
            // finishes.
            getpasswordText.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    if (!FennoLorSDK.checkCurContext()) {
                        return;
                    }

                    Intent intent = new Intent();
                    intent.putExtra("netertype", enterType);
                    intent.setClass(ZLLoginNewActivity.this, ZLRetrievePasswordActivity.class);
                    startActivity(intent);
                    FennoLorSDK.finishActivity(ZLLoginNewActivity.this);
                }
            });

            // Finishes the screen first; in bind mode it only clears the bind flag and keeps the
            // other SDK activities, otherwise it clears them and reopens the first-login screen
            // for a "first_login" entry.
            button_close.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    if (!FennoLorSDK.checkCurContext()) {
                        return;
                    }

                    FennoLorSDK.finishActivity(ZLLoginNewActivity.this);
                    if (FennoLorSDK.is_bind_account_flag) {
                        FennoLorSDK.is_bind_account_flag = false;
                    } else {
                        FennoLorSDK.clearActivitys();
                        if (null != enterType && !enterType.isEmpty() && enterType.equals("first_login")) {
                            Intent intent = new Intent();
                            intent.setClass(ZLLoginNewActivity.this, ZLFirstLoginNewActivity.class);
                            startActivity(intent);
                            FennoLorSDK.finishActivity(ZLLoginNewActivity.this);
                        }
                    }
                }
            });

            // The checks run in order (username, password, network); the first one that fails
            // shows its toast and nothing is sent.
            loginButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    if (!FennoLorSDK.checkCurContext()) {
                        return;
                    }

                    // The text is read at click time, so these locals shadow the prefilled
                    // username from onCreate.
                    String username = usernameEdit.getText().toString();
                    String password = passwordEdit.getText().toString();

                    if (StringUtil.isEmpty(username)) {
                        FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("error_msg_input_username"));
                    } else if (StringUtil.isEmpty(password)) {
                        FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("error_msg_input_password"));
                    } else if (!DeviceUtil.isNetworkAvailable(ZLLoginNewActivity.this)) {
                        LogUtil.LogE(" loginButton isNetworkAvailable error !");
                        FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("info_msg_has_no_network"));
                    } else {
                        // The request is built inside this callback, and password and username are
                        // captured from the click that created it.
                        final ZLGetHttpInfoCallbackListener callbackListener = new ZLGetHttpInfoCallbackListener() {

                            @Override
                            public void onResponse() {
                                // Runs once FennoLorSDK.checkSignature calls back, so no request is
                                // built before that check finishes.
                                FennoLorSDK.showDailogLoading(ZLLoginNewActivity.this, FennoLorSDK.getResourceMsg("info_msg_signing_in"));
                                // Extra device info is sent as a JSON string, with "idfa" always
                                // an empty string on this platform.
                                Hashtable<String, String> extend_infoTable = StringUtil.ofTable(
                                        "memory", DeviceUtil.getSystemMemory(FennoLorSDK.mContext),
                                        "network_access", DeviceUtil.getNetworkAccess(FennoLorSDK.mContext),
                                        "idfa", ""
                                );
                                // A null JSON result is sent as "" in the "info" parameter of both
                                // requests.
                                String extend_infoStr = JSONUtil.toJsonString(extend_infoTable);
                                if (FennoLorSDK.is_bind_account_flag) {
                                    // The same guard as the register handler, checked only once
                                    // the signature check has called back, so a failure here
                                    // closes the screens after the loading dialog was requested.
                                    if (curToken == null || curOpenId == null || curToken.isEmpty() || curOpenId.isEmpty() || curBindType == null || curBindType.isEmpty()) {
                                        FennoLorSDK.finishActivity(ZLLoginNewActivity.this);
                                        FennoLorSDK.clearActivitys();
                                        FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("error_msg_login_error"));
                                        return;
                                    }
                                    // The password is turned into the request value in three
                                    // steps: an MD5 hash, then RSAUtil.getPasswordWithTime adds a
                                    // time value, then an RSA encoding with
                                    // HttpConstant.getAppKey().
                                    String tempPassword = MD5Util.MD5Encode(
                                            password, "");
                                    String rsaPassword = RSAUtil.RSAEncode(
                                            HttpConstant.getAppKey(),
                                            RSAUtil.getPasswordWithTime(tempPassword));
                                    // The bind request carries the guest's token and openid but no
                                    // device model or carrier fields. curBindType is checked above
                                    // but not sent.
                                    final Hashtable<String, String> paramTable = StringUtil.ofTable(
                                            "appid", HttpConstant.getZlAppId(),
                                            "sig", FennoLorSDK.getLocalSignature(),
                                            "name", username,
                                            "passwd", rsaPassword,
                                            "dev_id", FennoLorSDK.getDeviceId(),
                                            "token", curToken,
                                            "openid", curOpenId,
                                            "info", extend_infoStr == null ? "" : extend_infoStr
                                    );
                                    final UserCenterBindFennolorAccountResponse response = new UserCenterBindFennolorAccountResponse(ZLLoginNewActivity.this);
                                    // runOnUiThread runs the block at once when already on the UI
                                    // thread, and otherwise posts it there.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Sent to the bind endpoint;
                                            // UserCenterBindFennolorAccountResponse handles the
                                            // reply.
                                            HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() + "/account2/bind_with_passwd", paramTable,
                                                    response);
                                        }
                                    });
                                } else {
                                    String tempPassword = MD5Util.MD5Encode(
                                            password, "");
                                    String rsaPassword = RSAUtil.RSAEncode(
                                            HttpConstant.getAppKey(),
                                            RSAUtil.getPasswordWithTime(tempPassword));
                                    // The plain login sends the device type, model, system version
                                    // and carrier in place of the token and openid.
                                    final Hashtable<String, String> paramTable = StringUtil
                                            .ofTable(
                                                    "appid",
                                                    HttpConstant.getZlAppId(),
                                                    "sig",
                                                    FennoLorSDK
                                                            .getLocalSignature(),
                                                    "name", username, "passwd",
                                                    rsaPassword, "dev_id",
                                                    FennoLorSDK.getDeviceId(),
                                                    "dev_type",
                                                    DeviceUtil
                                                            .getDeviceType(ZLLoginNewActivity.this),
                                                    "dev_model",
                                                    DeviceUtil.getDeviceModel(),
                                                    "dev_sys",
                                                    DeviceUtil
                                                            .getAndroidSysVersion(),
                                                    "dev_carrier",
                                                    DeviceUtil
                                                            .getDeviceCarrier(FennoLorSDK.mContext),
                                                    "info", extend_infoStr == null ? "" : extend_infoStr
                                    );
                                    // LoginWithPwdResponse gets this activity and handles the
                                    // server's reply to the login.
                                    final LoginWithPwdResponse response = new LoginWithPwdResponse(
                                            ZLLoginNewActivity.this);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            HttpUtil.httpPostAsync(HttpConstant
                                                            .getZlSvrUrl()
                                                            + "/account2/login_with_passwd",
                                                    paramTable, response);
                                        }
                                    });
                                }
                            }
                        };
                        // No request is sent unless checkSignature calls onResponse on this
                        // listener.
                        FennoLorSDK.checkSignature(callbackListener);
                    }
                }
            });
            LogUtil.LogE("ZLLoginActivity start!");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        FennoLorSDK.dismiss();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Unlike the close button, back always clears the SDK's activities and ignores
            // is_bind_account_flag, leaving it as it is; this call passes the class, while the
            // other handlers pass the instance.
            FennoLorSDK.finishActivity(ZLLoginNewActivity.class);
            FennoLorSDK.clearActivitys();

            if (null == enterType || enterType.isEmpty() || enterType.equals("first_login")) {
                if (null != enterType && enterType.equals("first_login")) {
                    Intent intent = new Intent();
                    intent.setClass(ZLLoginNewActivity.this, ZLFirstLoginNewActivity.class);
                    startActivity(intent);
                    FennoLorSDK.finishActivity(ZLLoginNewActivity.this);
                }
            }
            // The back key is consumed whatever enterType is, so super.onKeyDown never handles it.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Down events that FennoLorSDK.isOutOfBounds reports as outside are consumed, just as
            // on the guest screen.
            if (FennoLorSDK.isOutOfBounds(ZLLoginNewActivity.this, event)) {
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

}
