/*
 * Offers a guest account the choice to bind to Facebook, Google Play or a Fennolor account, or to
 * carry on as a guest. onCreate reads the guest's token and openid from the launching intent and
 * stores them both in this class and on FennoLorSDK, then wires one click handler per button. The
 * two third-party buttons set FennoLorSDK.is_guest_login_bind and start ThirdSDKUtils.thirdLogin.
 * The Fennolor button hands the token and openid to ZLBindRegisterActivity. The close button, the
 * continue button and the back key clear both guest flags, close the SDK screens and reopen the
 * login dialog for the current account. Creation, activity results and new intents are forwarded
 * to ZLThirdParty so the third-party login can complete through this activity.
 */
package com.fennolor.sdk.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennolor.sdk.util.AccountKey;
import com.fennolor.sdk.util.DeviceUtil;
import com.fennolor.sdk.util.LogUtil;
import com.fennolor.sdk.util.StringUtil;
import com.fennolor.sharesdk.ZLThirdParty;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 游客登陆的界面
 */
public class ZLGuestLoginBindActivity extends Activity {
    /**
     * Screen offered to a guest account: bind to Facebook, Google Play or a Fennolor account, or
     * continue as guest. Every handler except the Fennolor button first returns early when
     * FennoLorSDK.checkCurContext() fails.
     */
    private static String TAG = ZLGuestLoginBindActivity.class.getSimpleName();
    private List<RelativeLayout> thridLoginList = new ArrayList<>();
    private static int totalLenght = 300;
    private static int lastTime = 3;
    /**
     * Static, so the value is shared by every instance and replaced on each onCreate; it is null
     * when the launching intent has no "token" extra.
     */
    private static String curToken = "";
    /**
     * Static like curToken; it is null when the intent has no "openid" extra, and the Fennolor
     * button forwards it as it stands.
     */
    private static String curOpenId = "";

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layoutId = -1;
        // The Flexion flag picks the layout and also decides below whether a Google Play button is
        // looked up at all.
        if (FlexionUtils.getInstance().is_flexion_flag) {
            layoutId = FennoLorSDK.getResourceId("sdk_activity_guest_login_flexion" + FennoLorSDK.getLayoutPostfix(), "layout");
        } else {
            layoutId = FennoLorSDK.getResourceId("sdk_activity_guest_login_new" + FennoLorSDK.getLayoutPostfix(), "layout");
        }
        // A resource id of 0 or less means the layout was not found. The activity finishes before
        // it is registered with FennoLorSDK.addActivity or ZLThirdParty.
        if (layoutId <= 0) {
            finish();
            return;
        } else {
            super.setContentView(layoutId);
            FennoLorSDK.addActivity(this);
            FennoLorSDK.setActivityScreenOrientation(this);

            // getStringExtra returns null for a missing extra, so both the static fields and the
            // FennoLorSDK copies may be null here.
            curToken = getIntent().getStringExtra("token");
            curOpenId = getIntent().getStringExtra("openid");
            // Copied onto FennoLorSDK before any listener exists, so they are already set when a
            // third-party login is started from this screen.
            FennoLorSDK.saveBindGuestOpenid = curOpenId;
            FennoLorSDK.saveBindGuestToken = curToken;

            // Views are found through resource ids looked up by name; if the chosen layout lacks
            // one, findViewById returns null and the matching setOnClickListener call throws.
            Button closeButton = (Button) findViewById(FennoLorSDK.getResourceId("button_close"));
            Button facebook_login = (Button) findViewById(FennoLorSDK.getResourceId("button_facebook_login"));
            Button guest_login = (Button) findViewById(FennoLorSDK.getResourceId("button_continue_login"));
            ImageButton fennolor_login = (ImageButton) findViewById(FennoLorSDK.getResourceId("button_fennolor_login"));

            TextView view = (TextView) findViewById(FennoLorSDK.getResourceId("txt_bind_info"));

            facebook_login.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (!FennoLorSDK.checkCurContext()) {
                        return;
                    }
                    // Set before the network check, so the flag stays true when the handler
                    // returns early for lack of network.
                    FennoLorSDK.is_guest_login_bind = true;

                    if (!DeviceUtil.isNetworkAvailable(ZLGuestLoginBindActivity.this)) {
                        LogUtil.LogE(" register isNetworkAvailable error !");
                        FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("info_msg_has_no_network"));
                        return;
                    }
                    // The platform constant is the only difference from the Google Play handler;
                    // this activity is passed as the context, and its onActivityResult and
                    // onNewIntent relay the outcome to ZLThirdParty.
                    ThirdSDKUtils.thirdLogin(ZLGuestLoginBindActivity.this, ThirdSDKUtils.PLATFORM_FB);
                }
            });

            // With the Flexion flag set, the Google Play button is never looked up or wired, so
            // the Flexion layout need not contain it.
            if(!FlexionUtils.getInstance().is_flexion_flag){
                Button googleplay_login = (Button) findViewById(FennoLorSDK.getResourceId("button_google_login"));
                googleplay_login.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        if (!FennoLorSDK.checkCurContext()) {
                            return;
                        }
                        FennoLorSDK.is_guest_login_bind = true;

                        if (!DeviceUtil.isNetworkAvailable(ZLGuestLoginBindActivity.this)) {
                            LogUtil.LogE(" register isNetworkAvailable error !");
                            FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("info_msg_has_no_network"));
                            return;
                        }
                        ThirdSDKUtils.thirdLogin(ZLGuestLoginBindActivity.this, ThirdSDKUtils.PLATFORM_GP);
                    }
                });
            }

            // Close, continue and the back key run the same steps in the same order: network
            // check, clear both flags, finish this screen, clear the SDK's activities, then show
            // the login dialog.
            closeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (!FennoLorSDK.checkCurContext()) {
                        return;
                    }
                    if (!DeviceUtil.isNetworkAvailable(ZLGuestLoginBindActivity.this)) {
                        LogUtil.LogE(" register isNetworkAvailable error !");
                        FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("info_msg_has_no_network"));
                        return;
                    }
                    // Clearing both flags ends the guest flow without a bind, before the screens
                    // are closed.
                    FennoLorSDK.is_first_guest_login = false;
                    FennoLorSDK.is_guest_login_bind = false;
                    FennoLorSDK.finishActivity(ZLGuestLoginBindActivity.this);
                    FennoLorSDK.clearActivitys();
                    try {
                        // Reads the stored entry of the current account; a null map makes
                        // accountmap.get throw NullPointerException, which the catch below logs,
                        // and then no dialog is shown.
                        AccountKey accountKey = FennoLorSDK.mAccountInfo.getCurAccount();
                        Map<String, String> accountmap = FennoLorSDK.mAccountInfo.getAccountMap(accountKey);
                        // Integer.valueOf parses showtype as a decimal int, so "2" gives 2; any
                        // non-numeric value throws NumberFormatException, which is caught and
                        // logged.
                        FennoLorSDK.showLoginDailog(Integer.valueOf(StringUtil.formatString(accountmap.get("showtype"))), StringUtil.formatString(accountmap.get("showname")), accountKey);
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtil.LogE(TAG + "guset countion login error!");
                    }
                }
            });

            // Unlike the other buttons, this handler has no network check, because it only opens
            // the next screen.
            fennolor_login.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (!FennoLorSDK.checkCurContext()) {
                        return;
                    }

                    FennoLorSDK.is_guest_login_bind = true;
                    Intent intent = new Intent();
                    intent.putExtra("openid", curOpenId);
                    intent.putExtra("token", curToken);
                    // "guest_bind" tells the next screen that this is a guest bind, and the openid
                    // and token go with it.
                    intent.putExtra("netertype", "guest_bind");
                    intent.setClass(ZLGuestLoginBindActivity.this, ZLBindRegisterActivity.class);
                    startActivity(intent);
                    // The bind flag was set above, so it is already true when
                    // ZLBindRegisterActivity starts.
                    FennoLorSDK.finishActivity(ZLGuestLoginBindActivity.this);
                }
            });

            // Identical to the close handler: the guest keeps playing unbound and goes back to the
            // current account's login dialog.
            guest_login.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (!FennoLorSDK.checkCurContext()) {
                        return;
                    }

                    if (!DeviceUtil.isNetworkAvailable(ZLGuestLoginBindActivity.this)) {
                        LogUtil.LogE(" register isNetworkAvailable error !");
                        FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("info_msg_has_no_network"));
                        return;
                    }
                    FennoLorSDK.is_first_guest_login = false;
                    FennoLorSDK.is_guest_login_bind = false;
                    FennoLorSDK.finishActivity(ZLGuestLoginBindActivity.this);
                    FennoLorSDK.clearActivitys();
                    try {
                        AccountKey accountKey = FennoLorSDK.mAccountInfo.getCurAccount();
                        Map<String, String> accountmap = FennoLorSDK.mAccountInfo.getAccountMap(accountKey);
                        FennoLorSDK.showLoginDailog(Integer.valueOf(StringUtil.formatString(accountmap.get("showtype"))), StringUtil.formatString(accountmap.get("showname")), accountKey);
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtil.LogE(TAG + "guset countion login error!");
                    }
                }
            });
            LogUtil.LogE("ZLFirstLoginActivity start!");
            // 向第三方插件传递启动状态
            ZLThirdParty.getInstance().onCreate(this, savedInstanceState);
        }
    }

    private boolean isGuestBindState() {

        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Also runs when onCreate finishes early for a missing layout, because finish() still
        // leads to onDestroy.
        FennoLorSDK.dismiss();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back follows the close path; when the context check or the network check fails it
        // returns false without calling super.onKeyDown, so the default back handling does not
        // run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!FennoLorSDK.checkCurContext()) {
                return false;
            }

            if (!DeviceUtil.isNetworkAvailable(ZLGuestLoginBindActivity.this)) {
                LogUtil.LogE(" register isNetworkAvailable error !");
                FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("info_msg_has_no_network"));
                return false;
            }
            FennoLorSDK.is_first_guest_login = false;
            FennoLorSDK.is_guest_login_bind = false;
            FennoLorSDK.finishActivity(ZLGuestLoginBindActivity.this);
            FennoLorSDK.clearActivitys();
            try {
                AccountKey accountKey = FennoLorSDK.mAccountInfo.getCurAccount();
                Map<String, String> accountmap = FennoLorSDK.mAccountInfo.getAccountMap(accountKey);
                FennoLorSDK.showLoginDailog(Integer.valueOf(StringUtil.formatString(accountmap.get("showtype"))), StringUtil.formatString(accountmap.get("showname")), accountKey);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.LogE(TAG + "guset countion login error!");
            }
            // Returning true consumes the back key after the dialog has been requested.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Consuming a down event that FennoLorSDK.isOutOfBounds reports as outside keeps it
            // from Activity.onTouchEvent, so the default close-on-outside-touch handling never
            // sees it.
            if (FennoLorSDK.isOutOfBounds(ZLGuestLoginBindActivity.this, event)) {
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // super runs first, then ZLThirdParty gets the same request code, result code and data.
        super.onActivityResult(requestCode, resultCode, data);
        // 向第三方插件传递回调信息
        ZLThirdParty.getInstance().onActivityResult(this, requestCode,
                resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Lets ZLThirdParty see intents delivered to an activity that is already running.
        super.onNewIntent(intent);
        // 向第三方插件传递回调信息
        ZLThirdParty.getInstance().onNewIntent(this, intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes any dialog shown by FennoLorSDK whenever the screen leaves the foreground.
        FennoLorSDK.closeDailog();
    }

}
