/*
 * Shows the first login screen, offering Facebook, Google (non-flexion layout only), account and
 * guest sign-in, plus a close button and a link to the agreement page. Each sign-in button first
 * passes isAgreementCheck, which reads the static agreement_flag that the checkbox keeps in sync.
 * It then passes FennoLorSDK.checkCurContext, and the network-bound buttons also check
 * connectivity. Facebook and Google hand off to ThirdSDKUtils, and their results come back through
 * onActivityResult and onNewIntent, which are forwarded to ZLThirdParty. The account button routes
 * to a quick or a full login activity, guest login posts device data to the server asynchronously,
 * and static counters driven by logo taps toggle the SDK debug mode.
 */
package com.fennolor.sdk.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennolor.sdk.constant.HttpConstant;
import com.fennolor.sdk.http.HttpUtil;
import com.fennolor.sdk.http.ZLGetHttpInfoCallbackListener;
import com.fennolor.sdk.util.AccountKey;
import com.fennolor.sdk.util.AccountType;
import com.fennolor.sdk.util.DeviceUtil;
import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.LogUtil;
import com.fennolor.sdk.util.StringUtil;
import com.fennolor.sharesdk.ZLThirdParty;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * The static fields below live on the class rather than the instance, so tap counts and the
 * agreement state carry over between openings of this screen within the same process.
 */
public class ZLFirstLoginNewActivity extends Activity {

    /**
     * Read by isAgreementCheck, set by the checkbox listener, and reset to true in onCreate when
     * the checkbox exists.
     */
    private static boolean agreement_flag = true;
    /**
     * Tap thresholds for the logo. While the version label is hidden, a tap that finds click_times
     * at 10 or more turns debug on; while it is shown, a tap at 2 or more turns debug off.
     */
    private static int SHOW_DEBUG_TIME = 10;
    private static int CLOSE_DEBUG_TIME = 2;
    /**
     * Shared by both branches of the logo listener and reset to 0 whenever the debug state flips.
     */
    private static int click_times = 0;
    /**
     * Counter for back key presses, handled in onKeyDown.
     */
    private static int click_return = 0;

    private List<RelativeLayout> thridLoginList = new ArrayList<RelativeLayout>();

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flexion flag picks the layout, and both layout names get the same SDK layout
        // postfix.
        final int resId;
        if(FlexionUtils.getInstance().is_flexion_flag){
            resId=FennoLorSDK.getResourceId(
                    "sdk_activity_first_login_flexion"
                            + FennoLorSDK.getLayoutPostfix(), "layout");
        }else{
            resId=FennoLorSDK.getResourceId(
                    "sdk_activity_first_login_new"
                            + FennoLorSDK.getLayoutPostfix(), "layout");
        }

        // A non-positive id is treated as no layout, so the activity closes before any view is
        // looked up.
        if (resId <= 0) {
            finish();
            return;
        }

        super.setContentView(resId);
        // Registered with the SDK so that finishActivity and clearActivitys can close it later.
        FennoLorSDK.addActivity(this);
        FennoLorSDK.setActivityScreenOrientation(this);

        Button closeButton = (Button) findViewById(FennoLorSDK
                .getResourceId("button_close"));
        Button facebook_login = (Button) findViewById(FennoLorSDK
                .getResourceId("button_facebook_login"));

        ImageButton guest_login = (ImageButton) findViewById(FennoLorSDK
                .getResourceId("button_guest_login"));
        ImageButton fennolor_login = (ImageButton) findViewById(FennoLorSDK
                .getResourceId("button_fennolor_login"));
        final TextView txt_tip = (TextView) findViewById(FennoLorSDK
                .getResourceId("txt_tip"));
        final ImageView imageView = (ImageView) findViewById(FennoLorSDK.getResourceId("img_logo"));
        // The agreement tip is HTML text from the SDK resources; tapping it opens
        // ZLAgreementWebActivity.
        txt_tip.setText(Html.fromHtml(FennoLorSDK.getResourceString("plugin_login_agreement_tip")));

        final CheckBox agreement_checkbox = (CheckBox) findViewById(FennoLorSDK
                .getResourceId("checkbox_agreement"));
        // The flag is forced back to true on each creation, alongside marking the checkbox
        // selected.
        if(agreement_checkbox != null){
            agreement_checkbox.setSelected(true);
            agreement_flag = true;
        }


        final TextView txt_version_type = (TextView) findViewById(FennoLorSDK.getResourceId("txt_version_type"));
        // The version label doubles as the debug indicator and is visible exactly when debug mode
        // is on at creation.
        if (FennoLorSDK.isDebug())
            txt_version_type.setVisibility(View.VISIBLE);
        else

            txt_version_type.setVisibility(View.INVISIBLE);


        // Worked example from a count of 0 with the label hidden: taps 1 to 10 only count up. Tap
        // 11 sees 10, shows the label, enables debug and leaves the count at 1 after the
        // increment. The next tap sees 1 and counts to 2, and the tap after that sees 2 and hides
        // the label again.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(txt_version_type.getVisibility() == View.INVISIBLE){
                    if(click_times >= SHOW_DEBUG_TIME){
                        click_times = 0;
                        txt_version_type.setVisibility(View.VISIBLE);
                        FennoLorSDK.setDebug(true);
                    }
                    else if(FennoLorSDK.isDebug())
                        FennoLorSDK.setDebug(false);
                } else if(txt_version_type.getVisibility() == View.VISIBLE){
                    if(click_times >= CLOSE_DEBUG_TIME){
                        txt_version_type.setVisibility(View.INVISIBLE);
                        click_times = 0;
                        FennoLorSDK.setDebug(false);
                    }
                }
                // The increment runs after every branch, so a reset to 0 leaves the count at 1.
                click_times++;
            }
        });


        facebook_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every sign-in button uses the same guard order: agreement, then current context,
                // then network.
                if (!isAgreementCheck())
                    return;
                if (!FennoLorSDK.checkCurContext())
                    return;

                if (!DeviceUtil.isNetworkAvailable(ZLFirstLoginNewActivity.this)) {
                    LogUtil.LogE(" register isNetworkAvailable error !");
                    FennoLorSDK.showShortToast(FennoLorSDK
                            .getResourceString("info_msg_has_no_network"));
                } else {
                    // The outcome of the Facebook flow arrives through onActivityResult or
                    // onNewIntent, both of which are forwarded to ZLThirdParty.
                    ThirdSDKUtils.thirdLogin(ZLFirstLoginNewActivity.this,
                            ThirdSDKUtils.PLATFORM_FB);
                }
            }
        });

        // The Google button is looked up and wired only for the non-flexion layout.
        if(!FlexionUtils.getInstance().is_flexion_flag ) {
            Button googleplay_login = (Button) findViewById(FennoLorSDK
                    .getResourceId("button_google_login"));

            googleplay_login.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!isAgreementCheck())
                        return;
                    if (!FennoLorSDK.checkCurContext())
                        return;

                    if (!DeviceUtil.isNetworkAvailable(ZLFirstLoginNewActivity.this)) {
                        LogUtil.LogE(" register isNetworkAvailable error !");
                        FennoLorSDK.showShortToast(FennoLorSDK
                                .getResourceString("info_msg_has_no_network"));
                    } else {
                        ThirdSDKUtils.thirdLogin(ZLFirstLoginNewActivity.this,
                                ThirdSDKUtils.PLATFORM_GP);
                    }
                }
            });
        }

        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (!FennoLorSDK.checkCurContext())
                    return;
                // Closes this screen, then every activity the SDK has registered.
                FennoLorSDK.finishActivity(ZLFirstLoginNewActivity.this);
                FennoLorSDK.clearActivitys();
            }

        });

        fennolor_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!isAgreementCheck())
                    return;
                if (!FennoLorSDK
                        .checkCurContext())
                    return;


                // A saved common-user or bound-email account sends the user to the quick login
                // activity; otherwise the full login screen opens.
                final List<AccountKey> accountkeyList = FennoLorSDK.mAccountInfo
                        .getAccountList();

                if (accountkeyList != null && !accountkeyList.isEmpty()) {

                    // The first matching account ends the loop. The account itself is not passed
                    // on, only the netertype extra.
                    for (AccountKey thisaccountkey : accountkeyList) {
                        if (AccountType.isCommonUser(thisaccountkey
                                .getAccountType())
                                || AccountType.isBindEmail(thisaccountkey
                                .getAccountType())) {
                            // 跳转到历史注册登录页面
                            Intent intent = new Intent();
                            intent.setClass(
                                    ZLFirstLoginNewActivity.this,
                                    ZLQuickLoginNewActivity.class);
                            intent.putExtra("netertype", "first_login");
                            ZLFirstLoginNewActivity.this
                                    .startActivity(intent);
                            // Returning here keeps the fallback below from starting a second
                            // activity.
                            FennoLorSDK.finishActivity(ZLFirstLoginNewActivity.this);
                            return;
                        }
                    }
                }


                // Fallback used when there are no saved accounts or none of them has one of the
                // two accepted types.
                Intent intent = new Intent();
                intent.setClass(
                        ZLFirstLoginNewActivity.this,
                        ZLLoginNewActivity.class);
                intent.putExtra("netertype", "first_login");
                ZLFirstLoginNewActivity.this.startActivity(intent);
                FennoLorSDK.finishActivity(ZLFirstLoginNewActivity.this);
                return;


            }

        });

        guest_login.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (!isAgreementCheck())
                    return;
                if (!FennoLorSDK.checkCurContext())
                    return;
                if (!DeviceUtil.isNetworkAvailable(ZLFirstLoginNewActivity.this)) {
                    LogUtil.LogE(" register isNetworkAvailable error !");
                    FennoLorSDK.showShortToast(FennoLorSDK
                            .getResourceString("info_msg_has_no_network"));
                } else {
                    // The request is built only after the SDK signature check calls back, so
                    // getLocalSignature below is read after that check.
                    FennoLorSDK.checkSignature(new ZLGetHttpInfoCallbackListener() {
                        @Override
                        public void onResponse() {

                            FennoLorSDK
                                    .showDailogLoading(
                                            ZLFirstLoginNewActivity.this,
                                            FennoLorSDK
                                                    .getResourceMsg("info_msg_signing_in"));

                            // Memory and network access type are packed into a JSON string that
                            // travels as the info field.
                            Hashtable<String, String> extend_infoTable = StringUtil
                                    .ofTable("memory",
                                            DeviceUtil
                                                    .getSystemMemory(FennoLorSDK.mContext),
                                            "network_access",
                                            DeviceUtil
                                                    .getNetworkAccess(FennoLorSDK.mContext),
                                            "idfa", "");
                            String extend_infoStr = JSONUtil
                                    .toJsonString(extend_infoTable);

                            // StringUtil.ofTable takes alternating key and value arguments; the
                            // info value falls back to an empty string when JSON conversion
                            // returns null.
                            Hashtable<String, String> paramTable = StringUtil
                                    .ofTable("appid",
                                            HttpConstant.getZlAppId(),
                                            "token", "",
                                            "dev_id",
                                            FennoLorSDK.getDeviceId(),
                                            "dev_type",
                                            DeviceUtil
                                                    .getDeviceType(ZLFirstLoginNewActivity.this),
                                            "dev_model",
                                            DeviceUtil.getDeviceModel(),
                                            "dev_sys",
                                            DeviceUtil.getAndroidSysVersion(),
                                            "dev_carrier",
                                            DeviceUtil
                                                    .getDeviceCarrier(FennoLorSDK.mContext),
                                            "info",
                                            extend_infoStr == null ? ""
                                                    : extend_infoStr, "sig",
                                            FennoLorSDK.getLocalSignature());

                            // GuestLoginResponse handles the reply with this activity as its
                            // context. The POST is asynchronous, so onResponse returns at once.
                            GuestLoginResponse response = new GuestLoginResponse(ZLFirstLoginNewActivity.this);
                            HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl()
                                    + "/account2/guest_login", paramTable, response);
                        }
                    });

                }
            }
        });

        // Keeps the static flag equal to the checkbox state, which isAgreementCheck reads.
        agreement_checkbox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    agreement_flag = true;
                } else {
                    agreement_flag = false;
                }
            }
        });

        txt_tip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!FennoLorSDK.checkCurContext()) {
                    return;
                }
                // The agreement page opens on top without finishing this screen.
                Intent intent = new Intent(ZLFirstLoginNewActivity.this, ZLAgreementWebActivity.class);
                startActivity(intent);
            }
        });

        LogUtil.LogE("ZLFirstLoginActivity start!");
        // Gives the third-party login layer the creation bundle before any of its results can
        // arrive.
        ZLThirdParty.getInstance().onCreate(this, savedInstanceState);


        // Both SDK binding flags are cleared whenever this screen is created.
        if (FennoLorSDK.is_guest_login_bind) {
            FennoLorSDK.is_guest_login_bind = false;
        }

        if (FennoLorSDK.is_bind_account_flag) {
            FennoLorSDK.is_bind_account_flag = false;
        }

    }

    /**
     * Returns the static flag and shows the need-to-agree toast when it is false, so callers only
     * have to return.
     */
    private boolean isAgreementCheck() {
        if (!agreement_flag) {
            FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("error_need_agree_service"));
        }
        return agreement_flag;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses the SDK dialog once the screen is destroyed.
        FennoLorSDK.dismiss();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed by returning true, so the default back handling does not run;
        // the screen is closed through the SDK by class instead.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (click_return >= 0) {
                FennoLorSDK.finishActivity(ZLFirstLoginNewActivity.class);
                click_return = 0;
            }
            click_return++;
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a press outside the window is swallowed. This keeps it from the default Activity
        // handling, which can finish a dialog-style window on an outside touch.
        if (event.getAction() == MotionEvent.ACTION_DOWN
                && FennoLorSDK.isOutOfBounds(this, event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards activity results to the third-party login layer so it can complete a pending
        // sign-in.
        ZLThirdParty.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // New intents go to the same layer, since some third-party flows return through them.
        ZLThirdParty.getInstance().onNewIntent(this, intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes any SDK dialog whenever the screen leaves the foreground.
        FennoLorSDK.closeDailog();
    }

}
