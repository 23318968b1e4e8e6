/*
 * Shows a server-hosted user-center page in a WebView and lets that page and the rest of the SDK
 * talk to the app. onCreate posts the account parameters to the server and loads the reply. The
 * page then calls back through two JavaScript bridges: one saves refreshed account data and
 * reports it to the SDK listener, and the other starts account binding, unbinding or closing.
 * Other code can push data into the open page through the static reloadWebPage. A progress dialog
 * covers each page load and is closed after 15 seconds at most, and a certificate error ends the
 * screen.
 */
package com.fennolor.sdk.plugin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fennolor.sdk.constant.HttpConstant;
import com.fennolor.sdk.http.HttpUtil;
import com.fennolor.sdk.http.ZLCallbackListener;
import com.fennolor.sdk.http.ZLGetHttpInfoCallbackListener;
import com.fennolor.sdk.http.ZLSDKStatusCode;
import com.fennolor.sdk.util.AccountKey;
import com.fennolor.sdk.util.DeviceUtil;
import com.fennolor.sdk.util.LogUtil;
import com.fennolor.sdk.util.StringUtil;
import com.fennolor.sharesdk.ZLThirdParty;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ZLUserCenterWebActivity extends Activity {

    private static final String TAG = ZLUserCenterWebActivity.class.getSimpleName();

    /**
     * Static so that reloadWebPage can reach the page without an instance. It is null until
     * onCreate has found the view, and it then points at the WebView of the most recently created
     * instance, until that instance is destroyed.
     */
    private static WebView mWebview;

    /**
     * Passes userData to the page's setData function by pasting it into the script text, so it
     * must already be a valid JavaScript expression. For example, {"a":1} runs setData({"a":1}).
     * It works only while a user center is open; otherwise it logs and shows a toast.
     */
    public static void reloadWebPage(String userData) throws JSONException {
        if (userData == null || TextUtils.isEmpty(userData)) {
            FennoLorSDK.showShortToast("ZLUserCenterWebActivity    reloadWebPage : params info error!");
            LogUtil.LogE(TAG+"ZLUserCenterWebActivity    reloadWebPage : params info error!");
            return;
        }
        if(mWebview == null){
            LogUtil.LogE(TAG+"reloadWebPage mWebview is null!");
            FennoLorSDK.showShortToast("ZLUserCenterWebActivity reloadWebPage mWebview is null!");
        } else {

            try {
                // Below API level 19 the script goes through loadUrl, which reports no result.
                // Otherwise evaluateJavascript passes the script's return value to the callback,
                // where it is only logged.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    mWebview.loadUrl("javascript:setData(" + userData + ")");
                } else {
                    mWebview.evaluateJavascript("javascript:setData(" + userData + ")", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            Log.i("ZLUserCenterWebActivity", "javascript:ceter_reload call back info : " + value);
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.LogE(TAG+"reloadWebPage call js error!");
                FennoLorSDK.showShortToast("ZLUserCenterWebActivity reloadWebPage call js error!");
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout name is the base name plus the SDK's layout postfix. A non-positive id
        // finishes the activity before any view or static state is touched.
        int layoutId = FennoLorSDK.getResourceId("sdk_usercenter_webview" + FennoLorSDK.getLayoutPostfix(), "layout");
        if (layoutId <= 0) {
            finish();
            return;
        }
        super.setContentView(layoutId);
        FennoLorSDK.addActivity(ZLUserCenterWebActivity.this);
        FennoLorSDK.setActivityScreenOrientation(this);
        Intent userCenterIntent = getIntent();

        // This replaces any WebView held from an earlier instance, so reloadWebPage always targets
        // the newest page.
        mWebview = (WebView) findViewById(FennoLorSDK.getResourceId("webview_sdk_usercenter"));
        // With no cache, every visit fetches fresh account data from the server.
        mWebview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebview.clearCache(true);
        mWebview.setWebViewClient(new MyWebViewClient());
        mWebview.setWebChromeClient(new MyWebChromeClient());
        mWebview.getSettings().setJavaScriptEnabled(true);
        // The names "usercenter" and "bindaccount" are the global objects the page script calls;
        // renaming them breaks the page.
        mWebview.addJavascriptInterface(new ObjectForJSCallUserCenter(), "usercenter");
        mWebview.addJavascriptInterface(new ObjectForJSCallBindAccount(), "bindaccount");

        // Without extras there is no user id or token to send, so the screen closes and nothing is
        // loaded.
        Bundle bundle = userCenterIntent.getExtras();
        if (bundle == null) {
            LogUtil.LogE("usercenter intent param error");
            finish();
        } else {

            String locale = DeviceUtil.getCurLanguage();

            // Default post body: identity, signature, device and locale values. The user id and
            // token come from the launching intent.
            Hashtable<String, String> params = StringUtil.ofTable(
                    "appid", HttpConstant.getZlAppId(),
                    "openid", bundle.getString("userid"),
                    "sig", FennoLorSDK.getLocalSignature(),
                    "device_uuid", FennoLorSDK.getDeviceId(),
                    "token", bundle.getString("token"),
                    "locale", locale,
                    "device_type", DeviceUtil.getDeviceType(this)
            );
            try {
                // A missing or empty path falls back to the user-center page.
                String urlfunadd = bundle.getString("urlfunadd");
                if (urlfunadd == null || urlfunadd.isEmpty()) {
                    urlfunadd = "/usercenter2/getusercenterjsp";
                } else {
                    // The path is appended straight to the server URL, so it must start with "/".
                    // Anything else, such as "x", closes the screen instead of loading the server
                    // URL with "x" glued on.
                    if (!urlfunadd.startsWith("/")) {
                        LogUtil.LogE("usercenter intent param error");
                        finish();
                        return;
                    }
                    // For the bind page the body is rebuilt with the same fields plus an empty
                    // "info" entry.
                    if (urlfunadd.equals("/usercenter/getbindjsp")) {
                        params = new Hashtable<String, String>();
                        Hashtable<String, String> newparams = StringUtil.ofTable(
                                "appid", HttpConstant.getZlAppId(),
                                "openid", bundle.getString("userid"),
                                "sig", FennoLorSDK.getLocalSignature(),
                                "device_uuid", FennoLorSDK.getDeviceId(),
                                "device_type", DeviceUtil.getDeviceType(this),
                                "token", bundle.getString("token"),
                                "locale", locale,
                                "info", ""
                        );
                        params.putAll(newparams);
                    }
                }
                // The page is loaded by POST, with the parameters form-encoded into the request
                // body.
                mWebview.postUrl(HttpConstant.getZlSvrUrl() + urlfunadd, StringUtil.formatParams(params).getBytes());

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Only the parameter names are logged, the values include the token and signature
            LogUtil.LogI("ZLUserCenterWebActivity param="+params.keySet().toString());
            LogUtil.LogE("ZLUserCenterWebActivity start!");
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static reference only if it still points at this instance's view. A newer
        // instance that has already replaced it keeps its page reachable.
        if (mWebview == findViewById(FennoLorSDK.getResourceId("webview_sdk_usercenter"))) {
            mWebview = null;
        }
    }

    private void dismissProgressDialog() {
        FennoLorSDK.closeDailog();
    }

    private void showProgressDialog() {
        FennoLorSDK.showDailogLoading(this, FennoLorSDK.getResourceMsg("info_msg_paying"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is also forwarded to the third-party helper with this activity, whatever
        // the request code.
        ZLThirdParty.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    /**
     * Methods called by page script as bindaccount.*; they run on the WebView's bridge thread, not
     * the UI thread.
     */
    private class ObjectForJSCallBindAccount {

        @JavascriptInterface
        public void bindAccount(String bindtype, String openid, String token) {
            // All three values must be non-empty; otherwise nothing starts and a toast is shown.
            if (bindtype == null || TextUtils.isEmpty(bindtype) || openid == null || TextUtils.isEmpty(openid) || token == null || TextUtils.isEmpty(token)) {
                FennoLorSDK.showShortToast("ZLUserCenterWebActivity    bindAccount : params info error!");
                LogUtil.LogE(TAG+"ZLUserCenterWebActivity    bindAccount : params info error!");
                return;
            }

            // Facebook and Google Play binding go through the third-party login flow. The other
            // accepted literal opens the native login screen in bind mode, and any other type is
            // ignored.
            if (bindtype.equals(ThirdSDKUtils.PLATFORM_FB)
                    || bindtype.equals(ThirdSDKUtils.PLATFORM_GP)) {

                bindThirdPlatform(bindtype, openid, token);

            } else if (bindtype.equals("zloong")) {

                // Both SDK-wide flags mark the coming login as an account bind rather than a guest
                // bind.
                FennoLorSDK.is_guest_login_bind = false;

                FennoLorSDK.is_bind_account_flag = true;

                // Starting an activity has to happen on the UI thread, hence the hop from the
                // bridge thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent loginIntent = new Intent();
                        loginIntent.putExtra("openid", openid);
                        loginIntent.putExtra("bindtype", bindtype);
                        loginIntent.putExtra("token", token);
                        loginIntent.putExtra("netertype", "usercenter_bind");
                        loginIntent.setClass(ZLUserCenterWebActivity.this, ZLLoginNewActivity.class);
                        startActivity(loginIntent);
                    }
                });
            }
        }

        /**
         * Unbinding waits until the SDK signature check responds; only then are the arguments
         * checked and the request sent.
         */
        @JavascriptInterface
        public void unBind(String bindtype, String openid, String token) {
            FennoLorSDK.checkSignature(new ZLGetHttpInfoCallbackListener() {
                @Override
                public void onResponse() {
                    if (bindtype == null || TextUtils.isEmpty(bindtype) || openid == null || TextUtils.isEmpty(openid) || token == null || TextUtils.isEmpty(token)) {
                        FennoLorSDK.showShortToast("ZLUserCenterWebActivity    unBind : params info error!");
                        LogUtil.LogE(TAG+"ZLUserCenterWebActivity    unBind : params info error!");
                        return;
                    }
                    // dev_id carries the device id here, whereas the page request uses
                    // device_uuid.
                    final Hashtable<String, String> params = StringUtil.ofTable(
                            "appid", HttpConstant.getZlAppId(),
                            "openid", openid,
                            "sig", FennoLorSDK.getLocalSignature(),
                            "token", token,
                            "bindtype", bindtype,
                            "dev_id", FennoLorSDK.getDeviceId(),
                            "info", ""
                    );
                    // The loading dialog is expected to be closed by the unbind response listener,
                    // not by this class.
                    FennoLorSDK.showDailogLoading(ZLUserCenterWebActivity.this, FennoLorSDK.getResourceMsg("info_msg_loading"));
                    final UnBindAccountResponse unBindListener = new UnBindAccountResponse(ZLUserCenterWebActivity.this, "");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() + "/account2/unbind_account",
                                    params, unBindListener);
                        }
                    });
                }
            });
        }

        /**
         * Closing also clears the bind flag, so a later login is not treated as a bind.
         */
        @JavascriptInterface
        public void closeWebPage() {
            FennoLorSDK.finishActivity(ZLUserCenterWebActivity.this);
            FennoLorSDK.clearActivitys();
            if(FennoLorSDK.is_bind_account_flag){
                FennoLorSDK.is_bind_account_flag = false;
            }
        }
    }

    /**
     * Runs on the bridge thread. It stops early if the SDK reports no usable current context or if
     * the network is down, showing a toast in the second case.
     */
    private void bindThirdPlatform(String bindtype, String openid, String token) {
        if (FennoLorSDK.checkCurContext() == false) {
            return;
        }
        if (DeviceUtil.isNetworkAvailable(this) == false) {
            LogUtil.LogE(" register isNetworkAvailable error !");
            FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("info_msg_has_no_network"));
            return;
        }

        FennoLorSDK.is_guest_login_bind = false;

        FennoLorSDK.is_bind_account_flag = true;

        // The openid and token are kept in SDK-wide static fields rather than in this activity.
        FennoLorSDK.saveBindAccountOpenid = openid;
        FennoLorSDK.saveBindAccountToken = token;

        final String bindType = bindtype;

        // The third-party login is started on the UI thread with this activity as its host.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ThirdSDKUtils.thirdLogin(ZLUserCenterWebActivity.this, bindType);
            }
        });
    }

    private class ObjectForJSCallUserCenter {

        /**
         * Called by the page after account changes. It updates the stored current account and then
         * reports the new ids to the SDK listener. It returns quietly if there is no account info,
         * no current account or an empty account map.
         */
        @JavascriptInterface
        public void updateTokenToClient(String openid, String showname, String showtype, String usertype, String token,
                                        String cellphone, String email, String last_logintime, String userid, String userData) {
            if (FennoLorSDK.mAccountInfo == null) {
                LogUtil.LogE("ZLUserCenterWebActivity    updateTokenToClient : account info is null");
                return;
            }
            AccountKey accountKey = FennoLorSDK.mAccountInfo.getCurAccount();
            if (accountKey == null) {
                LogUtil.LogE("ZLUserCenterWebActivity    updateTokenToClient : cur account key is null");
                return;
            }
            Map<String, String> account = FennoLorSDK.mAccountInfo.getAccountMap(accountKey);
            if (account == null || account.isEmpty()) {
                LogUtil.LogE("ZLUserCenterWebActivity    updateTokenToClient : account info is empty");
                return;
            }
            // Note the naming swap: the page's openid is stored as "userid", and the page's userid
            // as "uni_userid".
            account.put("userid", openid);
            account.put("token", token);
            account.put("usertype", usertype);
            account.put("showname", showname);
            account.put("showtype", showtype);
            account.put("cellphone", cellphone);
            account.put("email", email);
            account.put("uni_userid", userid);
            account.put("userData", userData);
            // The old entry is removed first, and the map is then saved under the type parsed from
            // usertype. Integer.valueOf throws on a non-numeric usertype, and that exception is
            // not caught here.
            FennoLorSDK.mAccountInfo.removeAccountType(accountKey);
            FennoLorSDK.mAccountInfo.saveAccountInfo(Integer.valueOf(usertype), account);
            try {
                // The listener gets REFRESH_ACCOUNTINFO with openid, userid and token, each passed
                // through formatString. Failures there are only logged.
                if (FennoLorSDK.mListener != null) {
                    JSONObject retjobj = new JSONObject();
                    retjobj.put("openid", StringUtil.formatString(openid));
                    retjobj.put("userid", StringUtil.formatString(userid));
                    retjobj.put("token", StringUtil.formatString(token));
                    FennoLorSDK.mListener.onResponse(ZLSDKStatusCode.REFRESH_ACCOUNTINFO, retjobj
                            .toString());
                }
            } catch (Exception e) {
                LogUtil.LogE("", e);
            }
        }

        @JavascriptInterface
        public void closeUsercenter() {
            FennoLorSDK.finishActivity(ZLUserCenterWebActivity.this);
            FennoLorSDK.clearActivitys();
        }

    }

    /**
     * Drives the progress dialog from page-load events, with a 15-second fallback close.
     */
    private class MyWebViewClient extends WebViewClient {
        /**
         * True from page start until finish or an SSL error; it decides whether the finish and the
         * timeout close the dialog.
         */
        private boolean loadingflag = true;

        private Handler mHander;

        private Runnable mTimer;

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            LogUtil.LogD("ZLUserCenterWebActivity onPageFinished" + url);
            // Only the first finish after a start closes the dialog; later finish events see the
            // flag already false.
            if (loadingflag) {
                ZLUserCenterWebActivity.this.dismissProgressDialog();
            }
            loadingflag = false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            LogUtil.LogD("ZLUserCenterWebActivity onPageStarted" + url);
            ZLUserCenterWebActivity.this.showProgressDialog();
            loadingflag = true;
            // Created on the UI thread, where WebViewClient callbacks arrive, so the timer runs
            // there too.
            mHander = new Handler();
            mTimer = new Runnable() {

                @Override
                public void run() {
                    // If the page is still loading when the timer fires, the dialog is closed
                    // anyway and the handler and timer fields are dropped.
                    if (loadingflag) {
                        if (mHander != null) {
                            mHander.removeCallbacks(mTimer);
                            mHander = null;
                        }
                        if (mTimer != null) {
                            mTimer = null;
                        }
                        FennoLorSDK.closeDailog();
                    }
                }
            };
            // Example: a load starting at 0 s that has not finished by 15 s gets its dialog closed
            // at 15 s; if it finished at 3 s, the dialog was already closed.
            mHander.postDelayed(mTimer, 15 * 1000);
        }

        /**
         * Returns true and stops loading for any URL containing "order/ret.do"; other URLs return
         * false and are left alone.
         */
        public boolean urlIntercept(WebView view, String url) {
            boolean flag = false;

            if (url.contains("order/ret.do")) {
                try {
                    String decoderurl = URLDecoder.decode(url);

                    // Without "?", indexOf gives -1 and the whole decoded URL is split. For
                    // ".../order/ret.do?code=0&x=1" the items are "code=0" and "x=1".
                    String parstr = decoderurl.substring(decoderurl.indexOf("?") + 1);

                    String[] paramarray = parstr.split("\\&");

                    if (paramarray != null && paramarray.length > 0) {
                        for (String item : paramarray) {
                            if (item.contains("code=")) {
                                Integer.parseInt(item.substring(item.indexOf("=") + 1));
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Loading stops even when decoding or parsing failed, because those errors are
                // caught above.
                view.stopLoading();
                flag = true;

            }

            return flag;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Clearing the flag keeps a pending timeout from calling closeDailog over the error
            // dialog.
            loadingflag = false;
            LogUtil.LogE(error.toString());
            handler.cancel();// Android默认的处理方式
            // Whatever response the error dialog gives, the activity is finished.
            FennoLorSDK.showDailogError(ZLUserCenterWebActivity.this, FennoLorSDK.getResourceString("error_ssl_certificate"), "", new ZLCallbackListener() {
                @Override
                public void onResponse(int code, String response) {
                    FennoLorSDK.finishActivity(ZLUserCenterWebActivity.this);
                }
            });
            // Uses the static WebView rather than the view parameter.
            mWebview.stopLoading();
        }
    }

    /**
     * Shows page alert and confirm calls as native dialogs; returning true tells the WebView the
     * call is handled here.
     */
    private class MyWebChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            AlertDialog.Builder localBuilder = new AlertDialog.Builder(ZLUserCenterWebActivity.this);
            localBuilder.setMessage(message)
                    .setPositiveButton(FennoLorSDK.getResourceString("plugin_tip_sure"), null);
            localBuilder.create().show();
            // The alert is confirmed at once, so the page script continues without waiting for the
            // OK tap.
            result.confirm();
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            AlertDialog.Builder localBuilder = new AlertDialog.Builder(ZLUserCenterWebActivity.this);
            localBuilder
                    .setMessage(message)
                    .setPositiveButton(FennoLorSDK.getResourceString("plugin_tip_sure"),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    result.confirm();
                                }
                            })
                    .setNegativeButton(FennoLorSDK.getResourceString("plugin_tip_cancel"),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    result.cancel();
                                }
                            })
                    // Back or an outside tap answers the page as the cancel button does.
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            result.cancel();
                        }
                    });
            localBuilder.create().show();
            return true;
        }
    }
}
