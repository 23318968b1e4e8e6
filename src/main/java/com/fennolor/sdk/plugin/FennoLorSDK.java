/*
 * Static facade that a game calls to start the SDK, log players in, take payments, open account
 * screens and send analytics events. init stores the host Activity in a shared static field and
 * sets up the server constants, the SharedPreferences-backed account store and a main-thread
 * Handler, then fetches a signature from the server. Most later calls depend on that shared state
 * and re-check it through checkCurContext. Each server request is wrapped in checkSignature or
 * getSignaInfo, so it only goes out once a saved signature exists; HttpUtil then delivers the
 * reply to a response object that carries the flow on. Dialogs and toasts are posted to the main
 * thread. Results reach the game through the listener given to init and the per-payment pay
 * listener.
 */
package com.fennolor.sdk.plugin;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.kochava.base.Tracker;
import com.fennolor.googlebillingv3.GoogleBillingV3GetPriceCallback;
import com.fennolor.sdk.constant.ErrorConstant;
import com.fennolor.sdk.constant.HttpConstant;
import com.fennolor.sdk.constant.UserExtInfoConstant;
import com.fennolor.sdk.http.HttpUtil;
import com.fennolor.sdk.http.ZLAlertCallbackListener;
import com.fennolor.sdk.http.ZLCallbackListener;
import com.fennolor.sdk.http.ZLGetHttpInfoCallbackListener;
import com.fennolor.sdk.http.ZLPayCallbackListener;
import com.fennolor.sdk.http.ZLSDKStatusCode;
import com.fennolor.sdk.http.ZLTimeCallbackListener;
import com.fennolor.sdk.plugin.floatView.FloatViewController;
import com.fennolor.sdk.util.AccountKey;
import com.fennolor.sdk.util.AccountSaveInfo;
import com.fennolor.sdk.util.AccountType;
import com.fennolor.sdk.util.DeviceUtil;
import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.LogUtil;
import com.fennolor.sdk.util.StringUtil;
import com.fennolor.sdk.util.TimerUtil;
import com.fennolor.sharesdk.ZLThirdLogUtil;
import com.fennolor.sharesdk.ZLThirdParty;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

/**
 * All SDK state is held in static fields, so the process has a single SDK session shared by every
 * caller. The instance methods at the end have empty bodies.
 */
public class FennoLorSDK{
	
	/**
	 * Besides naming the preferences file, this is used as the prefix of many log lines.
	 */
	public static final String TAG = FennoLorSDK.class.getSimpleName();
    //上下文
    protected static Activity mContext = null;
    //回调监听
    protected static ZLCallbackListener mListener = null;
    /**
     * Set by pay and flexionPay, and read when handleActivityResult reports the outcome. Each
     * payment call replaces it, so only the listener of the latest payment hears a result.
     */
    protected static ZLPayCallbackListener mPayListener = null;
    //主线程Handler.
    protected static Handler sMainThreadHandler = null;
    //保存账号
    protected static AccountSaveInfo mAccountInfo = null;
    // 屏幕方向
    protected static int ScreenOrientation = 0;
    //sdk版本号
    protected static String sdk_versions = "V2.0.0";
    //sdk界面是否显示 标识(登录 切换账号 支付 usercenter 等弹出框)
    protected static boolean sdk_show_flag = false;
    //是否已经获取签名信息 防止重复获取 (非有序性执行)
    protected static boolean sdk_getsign_flag = false;
    //是否已经获得显示平台信息
    protected static boolean is_get_show_plat = false;
    //是否第一次游客登录
    protected static boolean is_first_guest_login = true;
    //游客登录后绑定操作标志
    protected static boolean is_guest_login_bind = false;
    //游客登录后绑定操作时需要保存的游客openid
    protected static String saveBindGuestOpenid = "";
    //游客登录后绑定操作时需要保存的游客token
    protected static String saveBindGuestToken = "";
    //绑定平台账号操作标志
    protected static boolean is_bind_account_flag = false;
    //绑定平台时需要保存的openid
    protected static String saveBindAccountOpenid = "";
    //绑定平台时需要保存的token
    protected static String saveBindAccountToken = "";
    //支付时需要额外的信息保存
    protected static Map<String, String> _curExtendInfo = null;
    //支付时需要缓存此次支付信息
    protected static Hashtable<String, String> _curPayInfo = null;
    //是否是debug模式
    private static boolean bDebug = false;
    /**
     * Shared by the error, tip and loading dialogs. Each of them calls dismiss() before building a
     * new one, so at most one of these is on screen at a time.
     */
    private static Dialog dialog;
    /**
     * Kept apart from the shared dialog so that dismiss() and the other dialog helpers do not
     * close the login welcome banner.
     */
    private static Dialog loginDialog;
    /**
     * Replaced by each new toast; earlier toasts are not cancelled.
     */
    private static Toast zlsdk_toast = null;
    /**
     * Holds the SDK screens registered through addActivity. When the last one is finished,
     * sdk_show_flag is cleared.
     */
    private static Stack<Activity> activityStack = new Stack<Activity>();
    /**
     * Created lazily by showToolBar and reset to null by hideToolBar, so a later show builds a
     * fresh controller.
     */
    private static FloatViewController mFloatView = null;
    /**
     * Key under which the device id is kept in the account store.
     */
    private static String SDK_UNIQUE_ID = "uniqueid";
    /**
     * In-memory copy of the resolved device id. Once it is non-empty, getDeviceId returns it
     * without touching the store or the SD card again.
     */
    private static String SAVE_UNIQUEID = "";
    //FaceBook 统计方式
    private static AppEventsLogger faceBookLogger = null;

    /**
     * When true, showDailogError adds the debug text to the message the player sees.
     */
    public static boolean isDebug(){
        return bDebug;
    }
    /**
     * The flag is also passed to ZLThirdLogUtil, so the third-party logging follows the same
     * switch.
     */
    public static void setDebug(boolean isDebug) {
        bDebug = isDebug;
        ZLThirdLogUtil.setIsDebug(isDebug);
    }

    /**
     * Holds the parameter table of the latest payment request. handleActivityResult reads bill_id
     * and order_id from it, and the cancel flow reads pay_type, bill_id and the amount fields. It
     * is null until a request sets it.
     */
    public static Hashtable<String, String> get_curPayInfo() {
        return _curPayInfo;
    }

    public static void set_curPayInfo(Hashtable<String, String> _curPayInfo) {
        FennoLorSDK._curPayInfo = _curPayInfo;
    }

    //向平台提交额外的信息
    public static void submitExtendInfo(Map<String, String> _extendInfo) {
        // Only the reference is stored, so later changes the caller makes to the map stay visible
        // here; each call replaces the previous map.
        _curExtendInfo = _extendInfo;
    }

    /** 分享功能实现，需要提供平台、分享的类型和分享相关的参数利用哈希表传递 */
    public static void shareGameAppWithType(Map<String, String> shareParams, String platformname, int shareType){
        // Uses the stored Activity, so init or a later entry point must already have set it.
        ThirdSDKUtils.shareGameWithType(FennoLorSDK.mContext,shareParams,platformname,shareType);
    }

    //获取用户Id
    protected static String getUserId() {
        String useridStr = "";
        AccountKey accountKey = mAccountInfo.getCurAccount();
        if (accountKey != null) {
            Map<String, String> accountMap = mAccountInfo
                    .getAccountMap(accountKey);
            useridStr = accountMap.get("userid");
            useridStr = StringUtil.formatString(useridStr);
        }
        return useridStr;
    }

    //判断是否已登入
    protected static boolean isLogined() {
        boolean isLogined = false;
        if (mAccountInfo != null) {
            isLogined = mAccountInfo.isLogined();
        }
        return isLogined;
    }

    //获得token值。
    protected static String getAccessToken() {
        String result = "";
        AccountKey accountKey = mAccountInfo.getCurAccount();
        if (accountKey != null) {
            Map<String, String> accountMap = mAccountInfo
                    .getAccountMap(accountKey);
            if(accountMap != null){
                result = accountMap.get("token");
                result = StringUtil.formatString(result);
            }
        }
        return result;
    }

    //通用SDK辅助类
    protected static void addActivity(Activity addActivity) {
        if(activityStack == null){
            activityStack = new Stack<Activity>();
        }
        activityStack.add(addActivity);
    }

    /**
     * Removes the Activity before finishing it. Once the stack is empty, isSDKShowing reports
     * false.
     */
    protected static void finishActivity(Activity finishActivity) {
        if (finishActivity != null && activityStack != null) {
            activityStack.remove(finishActivity);
            finishActivity.finish();
            if(activityStack.size() == 0){
                sdk_show_flag = false;
            }
        }
    }

    /**
     * Finishes every registered SDK screen, closes the shared dialog and always clears the showing
     * flag, even when the stack was already empty.
     */
    protected static void clearActivitys() {
        if (activityStack != null && !activityStack.equals("")) {
            // Iterates over a copy because finishActivity removes entries from activityStack;
            // iterating the live stack while removing would throw ConcurrentModificationException.
            Stack<Activity> curStack = new Stack<Activity>();
            curStack.addAll(activityStack);
            for (Activity activity : curStack) {
                if (activity != null)
                    finishActivity(activity);
            }
        }
        dismiss();
        sdk_show_flag = false;
    }

    /**
     * Matches the exact runtime class only, so subclasses of activityCls are left open. It also
     * works on a copy for the same removal reason as clearActivitys.
     */
    protected static void finishActivity(Class<?> activityCls) {
        if (activityCls != null) {
            Stack<Activity> curStack = new Stack<Activity>();
            curStack.addAll(activityStack);
            for (Activity activity : curStack) {
                if (activity.getClass().equals(activityCls)) {
                    finishActivity(activity);
                }
            }
        }
    }

    /**
     * Does nothing for null text or when checkCurContext fails. A failed check has its own side
     * effects: the listener gets CONTEXT_ERROR and the SDK screens are closed.
     */
    public static void showShortToast(final String toastStr) {
        if (!checkCurContext()) {
            return;
        }
        if (toastStr == null) {
            return;
        }
        // The toast is built inside the posted runnable, so the method can be called from a
        // background thread.
        runOnMainThread(new Runnable() {
            public void run() {
                zlsdk_toast = Toast.makeText(mContext, "", Toast.LENGTH_SHORT);
                zlsdk_toast.setDuration(Toast.LENGTH_SHORT);
                zlsdk_toast.setText(toastStr);
                zlsdk_toast.show();
            }
        });
    }

    /**
     * Same flow as showShortToast, using the long duration.
     */
    public static void showLongToast(final String toastStr) {
        if (!checkCurContext()) {
            return;
        }
        if (toastStr == null) {
            return;
        }

        runOnMainThread(new Runnable() {
            public void run() {
                zlsdk_toast = Toast.makeText(mContext, "", Toast.LENGTH_LONG);
                zlsdk_toast.setDuration(Toast.LENGTH_LONG);
                zlsdk_toast.setText(toastStr);
                zlsdk_toast.show();
            }
        });
    }
    //展示错误弹出框
    protected static void showDailogError(final Activity curActivity,
                                          final String error, final String debugInfo,
                                          final ZLCallbackListener listener) {
        runOnMainThread(new Runnable() {
            public void run() {
                // These checks run on the main thread at show time, so an Activity that was closed
                // after the call was queued is skipped instead of receiving a dialog.
                if(curActivity == null){
                    LogUtil.LogE("showDailogError curActivity is null!");
                    return;
                }
                if(!curActivity.getWindow().getDecorView().getRootView().isShown()){
                    LogUtil.LogE("showDailogError curActivity is not show!");
                    return;
                }
                dismiss();
                dialog = new Dialog(curActivity, getResourceId("dialog_style", "style"));
                LayoutInflater inflater = LayoutInflater.from(curActivity);
                View myView = inflater.inflate(getResourceId("sdk_error", "layout"), null);
                dialog.setContentView(myView);
                TextView msg = (TextView) myView.findViewById(getResourceId("txt_error"));
                // In debug mode the text becomes "<error> info = <debugInfo>", with a null or
                // empty debugInfo turned into "". For example, "Network error" with null debug
                // info shows "Network error info = ".
                if (isDebug()) {
                    String info = debugInfo;
                    if(info == null || TextUtils.isEmpty(info)){
                        info = "";
                    }
                    LogUtil.LogE(error + " info = " + info);
                    msg.setText(error + " info = " + info);
                } else {
                    msg.setText(error);
                }
                Button dialog_btn = (Button) myView
                        .findViewById(getResourceId("button_sure"));
                dialog_btn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (listener != null) {
                            listener.onResponse(0, "");
                        }
                    }
                });
                // Not cancelable, so back and outside taps cannot close it; only the button can.
                dialog.setCancelable(false);
                dialog.show();
            }
        });
    }
    //展示确定取消弹出框
    protected static void showDailogWithType(final Activity curActivity,
                                             final String tip, final ZLCallbackListener listener) {
        runOnMainThread(new Runnable() {
            public void run() {
                if(curActivity == null){
                    LogUtil.LogE("showDailogWithType curActivity is null!");
                    return;
                }
                if(!curActivity.getWindow().getDecorView().getRootView().isShown()){
                    LogUtil.LogE("showDailogWithType curActivity is not show!");
                    return;
                }
                dismiss();
                dialog = new Dialog(curActivity, getResourceId("dialog_style", "style"));
                LayoutInflater inflater = LayoutInflater.from(curActivity);
                View myView = inflater.inflate(getResourceId("sdk_tip", "layout"), null);
                dialog.setContentView(myView);
                TextView msg = (TextView) myView.findViewById(getResourceId("txt_tip"));
                msg.setText(tip);
                Button dialog_sure_btn = (Button) myView.findViewById(getResourceId("button_sure"));
                dialog_sure_btn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (listener != null) {
                            listener.onResponse(1, "");
                        }
                    }
                });
                Button dialog_cancel_btn = (Button) myView.findViewById(getResourceId("button_cancel"));
                dialog_cancel_btn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (listener != null) {
                            listener.onResponse(0, "");
                        }
                    }
                });
                dialog.setCancelable(false);
                dialog.show();
            }
        });
    }
    //处理特异性弹出框
    protected static void showDailogWithType(final Activity curActivity,
                                             final String dialogname, final String tip,
                                             final ZLAlertCallbackListener listener, final String btn_sure_str,
                                             final String btn_cancel_str) {
        if(dialogname == null || "".equals(dialogname)){
            return;
        }
        // The layout is resolved before posting to the main thread. getResourceId gives 0 for an
        // unknown name, so a missing layout returns here and no dialog or callback happens.
        final int dialogid = getResourceId(dialogname, "layout");
        if(dialogid <= 0){
            return;
        }
        runOnMainThread(new Runnable() {
            public void run() {
                if(curActivity == null){
                    LogUtil.LogE("showDailogWithType curActivity is null!");
                    return;
                }
                if(!curActivity.getWindow().getDecorView().getRootView().isShown()){
                    LogUtil.LogE("showDailogWithType curActivity is not show!");
                    return;
                }
                dismiss();
                dialog = new Dialog(curActivity, getResourceId("dialog_style", "style"));
                LayoutInflater inflater = LayoutInflater.from(curActivity);
                View myView = inflater.inflate(dialogid, null);
                dialog.setContentView(myView);
                TextView msg = (TextView) myView.findViewById(getResourceId("txt_tip"));
                msg.setText(tip);
                Button dialog_sure_btn = (Button) myView.findViewById(getResourceId("button_sure"));
                dialog_sure_btn.setText(btn_sure_str);
                dialog_sure_btn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (listener != null) {
                            listener.onSure();
                        }
                    }
                });
                Button dialog_cancel_btn = (Button) myView.findViewById(getResourceId("button_cancel"));
                dialog_cancel_btn.setText(btn_cancel_str);
                dialog_cancel_btn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (listener != null) {
                            listener.onCancel();
                        }
                    }
                });
                dialog.setCancelable(false);
                dialog.show();
            }
        });
    }
    //展示等待弹出框
    protected static void showDailogLoading(final Activity curActivity,
                                            final int tipResId) {
        runOnMainThread(new Runnable() {
            public void run() {
                if(curActivity == null){
                    LogUtil.LogE("showDailogWithType curActivity is null!");
                    return;
                }
                if(!curActivity.getWindow().getDecorView().getRootView().isShown()){
                    LogUtil.LogE("showDailogWithType curActivity is not show!");
                    return;
                }
                dismiss();
                dialog = new Dialog(curActivity, getResourceId("dialog_style", "style"));
                LayoutInflater inflater = LayoutInflater.from(curActivity);
                View myView = inflater.inflate(getResourceId("sdk_loading", "layout"), null);
                TextView msg = (TextView) myView.findViewById(getResourceId("txt_loading"));
                msg.setText(tipResId);
                dialog.setContentView(myView);
                dialog.setCancelable(false);
                dialog.show();
            }
        });
    }
    //弹出框销毁
    protected static void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
    //判断运行线程与主线程是否相同,相同则执行。相同则开启线程执行
    protected static void runOnMainThread(Runnable r) {
        if (sMainThreadHandler != null) {
            sMainThreadHandler.post(r);
        } else if (mContext != null && mContext instanceof Activity) {
            mContext.runOnUiThread(r);
        }
    }

    //获取资源id
    public static int getResourceId(String name, String type) {
        int resId = 0;
        if (!checkCurContext()) {
            return resId;
        }
        try {
            DeviceUtil.getCurLanguage();
            resId = mContext.getResources().getIdentifier(name, type,
                    mContext.getPackageName());
        } catch (Exception ex) {
            ex.printStackTrace();
            LogUtil.LogE(TAG, ex);
        }
        return resId;
    }
    //从配置中文件中获得字符串
    public static String getResourceString(String name) {
        String result = "";
        if (!checkCurContext()) {
            return result;
        }
        try {
            int resId = getResourceMsg(name);
            result = FennoLorSDK.mContext.getResources().getString(resId);
        } catch (Exception ex) {
            ex.printStackTrace();
            LogUtil.LogE(TAG, ex);
        }
        return result;
    }

    /**
     * 获得String资源Id
     *
     * @param s id的名称
     *
     * @return 资源Id
     */
    protected static int getResourceMsg(String s) {
        return getResourceId(s, "string");
    }

    //获得style资源id
    protected static int getResStyleId(String styleName) {
        return getResourceId(styleName, "style");
    }

    /**
     * 获得id的资源Id
     *
     * @param name id的名称
     *
     * @return 资源Id
     */
    protected static int getResourceId(String name) {
        return getResourceId(name, "id");
    }

    //清除账号登录信息
    protected static void logout() {
        mAccountInfo.setIsLogined(false);
    }
    //启动账号切换
    protected static void accountSwitch() {
        if(checkCurContext()){
            final Intent intent = new Intent(mContext, ZLFirstLoginNewActivity.class);
            if(checkCurContext()){
                mContext.startActivity(intent);
                LogUtil.LogE("sdk 启动成功!");
                sdk_show_flag = true;
            }
        }
    }
    //显示浮动工具条
    protected static void showToolBar() {
        if(!checkCurContext()){
            return;
        }
        if(mAccountInfo.getCurAccount() != null){
            if (mFloatView == null) {
                mFloatView = new FloatViewController(mContext);
            }
        }
    }
    //隐藏浮动工具条
    protected static void hideToolBar() {
        if (mFloatView != null) {
            mFloatView.removeAllWindow();
            mFloatView = null;
        }
    }
    //从sdcard获取手机uniqueId
    protected static String getDeviceId() {
        if(!checkCurContext()){
            return "";
        }
        if(SAVE_UNIQUEID != null && !"".equals(SAVE_UNIQUEID)){
            return SAVE_UNIQUEID;
        }
        String result = mAccountInfo.getLocalSaveInfo(SDK_UNIQUE_ID);
        String sdUniqueId = DeviceUtil.readUniqueIdFromSDCard();
        if (result != null && !TextUtils.isEmpty(result)) {
            //之前已经获取到了设备Id，与sd卡中的不一致时写入sd卡
            if(sdUniqueId == null || !result.equals(sdUniqueId)){
                DeviceUtil.saveUniqueIdToSDCard(result);
            }
        } else {//没有获取到设备id，重新创建
            // If neither source has an id, a new one is created. It is written to the SD card only
            // when write-storage permission is granted, but it is always saved to the local store
            // below.
            if (sdUniqueId == null || TextUtils.isEmpty(sdUniqueId)) {
                result = DeviceUtil.getNewCreateUniqueId();
                //只有在拥有读写权限的情况再创建uniqueid存入sd卡.
                if(DeviceUtil.havaPermission("android.permission.WRITE_EXTERNAL_STORAGE")){
                    DeviceUtil.saveUniqueIdToSDCard(result);
                }
            } else {
                result = sdUniqueId;
            }
            mAccountInfo.saveLocalInfo(SDK_UNIQUE_ID, result);
        }
        SAVE_UNIQUEID = result;
        return result;
    }
    //获得手机系统信息(调用厂商名称)
    protected static String getDeviceSys() {
        String result = "";
        if(!checkCurContext()){
            return result;
        }
        try{
            result = android.os.Build.BRAND;
        }catch(Exception e){
            LogUtil.LogE(TAG+" getDeviceSys error!");
        }
        return result;
    }
    //检查是否作过签名
    protected static Boolean checkSignature(final ZLGetHttpInfoCallbackListener zlGetSignCallbackListener){
        Boolean result = false;
        if(!checkCurContext()){
            return result;
        }
        String signature = getLocalSignature();
        if(signature != null && !signature.equals("")){
            if(zlGetSignCallbackListener != null){
                zlGetSignCallbackListener.onResponse();
            }
            result = true;
        }else{
            getSignaInfo(zlGetSignCallbackListener);
            result = false;
        }
        return result;
    }
    //获取登录相关信息
    protected static void getSignaInfo(final ZLGetHttpInfoCallbackListener zlGetSignCallbackListener) {
        if(!checkCurContext()){
            return;
        }
        if (!DeviceUtil.isNetworkAvailable(mContext)) {
            LogUtil.LogE("has no network!");
            showShortToast(getResourceString("info_msg_has_no_network"));
            return;
        }
        final Hashtable<String, String> paramTable = StringUtil.ofTable(
                "appid", HttpConstant.getZlAppId(), "appkey",
                HttpConstant.getAppKey(), "device_uuid", getDeviceId(),"version",getSdk_versions()
        );
        final GetSignResponse httpResponse = new GetSignResponse(mContext,zlGetSignCallbackListener);

        // The request is started from the UI thread; HttpUtil's async call and GetSignResponse
        // handle the reply.
        mContext.runOnUiThread(new Runnable() {
            public void run() {
                HttpUtil.httpGetAsync(HttpConstant.getZlSvrUrl()+"/api/sig", paramTable,httpResponse);
            }
        });
    }
    //获取登录相关信息
    protected static void getSignaInfo() {
        if(!checkCurContext()){
            return;
        }
        if (!DeviceUtil.isNetworkAvailable(mContext)) {
            LogUtil.LogE("has no network!");
            showShortToast(getResourceString("info_msg_has_no_network"));
            return;
        }
        if (HttpConstant.getZlSvrIndex() == 0) {
        }
        final Hashtable<String, String> paramTable = StringUtil.ofTable(
                "appid", HttpConstant.getZlAppId(), "appkey",
                HttpConstant.getAppKey(), "device_uuid", getDeviceId(),"version",getSdk_versions()
        );
        final GetSignResponse httpResponse = new GetSignResponse(mContext,new ZLGetHttpInfoCallbackListener() {

            @Override
            public void onResponse() {
                if(!is_get_show_plat){
                    //是否展示第三方平台信息
                    getShowPlatform();
                    is_get_show_plat = true;
                }
            }
        });

        mContext.runOnUiThread(new Runnable() {
            public void run() {
                HttpUtil.httpGetAsync(HttpConstant.getZlSvrUrl()+"/api/sig", paramTable,httpResponse);
            }
        });
    }
    //关闭dailog
    protected static void closeDailog() {
        dismiss();
    }
    //获取本地签名信息.
    protected static String getLocalSignature() {
        String signature = "";
        if (mAccountInfo != null) {
            signature = mAccountInfo.getSaveSignature();
            String signatureLife = mAccountInfo.getSaveSignLife();
            if (signature != null && signatureLife != null) {
                if(!signature.equals("") && !signatureLife.equals("")){
                    return signature;
                }
            }

        }
        return "";
    }
    //获得sdk版本号
    protected static String getSdk_versions() {
        return sdk_versions;
    }
    //设置SDK版本号
    protected static void setSdk_versions(String sdk_versions) {
        FennoLorSDK.sdk_versions = sdk_versions;
    }
    // 设置屏幕方向
    protected static void setScreenOrientation(int orientation) {
        if (mContext != null && ScreenOrientation >= ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
            ScreenOrientation = orientation;
        }
    }
    // 设置当前activity屏幕方向
    protected static void setActivityScreenOrientation(Activity mActivity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N && mActivity != null
                && ScreenOrientation >= ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                && mActivity.getRequestedOrientation() != ScreenOrientation) {
            mActivity.setRequestedOrientation(ScreenOrientation);
        }
    }
    //判断Activity是否超出边界
    protected static boolean isOutOfBounds(Activity context, MotionEvent event) {
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        final int slop = ViewConfiguration.get(context)
                .getScaledWindowTouchSlop();
        final View decorView = context.getWindow().getDecorView();
        return (x < -slop) || (y < -slop) || (x > (decorView.getWidth() + slop))
                || (y > (decorView.getHeight() + slop));
    }

    //获取layout后缀结尾
    protected static String getLayoutPostfix() {
        String result = "_landscape";
        if(!checkCurContext()){
            return result;
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            result = "_landscape";
        }else{
            Configuration cf = mContext.getResources().getConfiguration();
            int ori = cf.orientation ;
            if(ori == Configuration.ORIENTATION_LANDSCAPE){
                //横屏
                result = "_landscape";
            }else if(ori == Configuration.ORIENTATION_PORTRAIT){
                //竖屏
                result = "_portrait";
            }else{
                result = "_landscape";
            }
        }
        return result;
    }
    // 统一的错误处理
    protected static boolean checkErrorType(String retcode) {
        boolean result = true;
        if (retcode == null || "".equals(retcode)) {
            return false;
        }
        // These three codes drop the current account from the store, close all SDK screens and
        // open the login screen with the error text. If the account store does not exist, only a
        // log line is written and false is returned.
        if ("10071".equals(retcode) || "10101".equals(retcode)
                || "10004".equals(retcode)) {
            LogUtil.LogE("token error restart sdk!");
            if(mAccountInfo == null){
                LogUtil.LogE("checkErrorType:" + retcode + " account info is null");
                result = false;
            }else{
                AccountKey accountKey = mAccountInfo.getCurAccount();
                mAccountInfo.removeAccountType(accountKey);
                clearActivitys();
                if(checkCurContext()){
                    Intent intent = new Intent(mContext, ZLLoginNewActivity.class);
                    mContext.startActivity(intent);
                    showShortToast(ErrorConstant.GetErrorDesc(retcode, ""));
                }
            }
        } else if ("10038".equals(retcode)) {// 签名失败
            LogUtil.LogE("sign error reget sign!");
            showShortToast(ErrorConstant.GetErrorDesc("10038", ""));
            if(checkCurContext()){
                getSignaInfo();
            }
        } else if("10146".equals(retcode)){//错误提示框
            showDailogError(mContext, ErrorConstant.GetErrorDesc("10146", ""),
                    "", null);
        } else {
            result = false;
        }
        return result;
    }
    // 统一的错误处理
    protected static boolean checkErrorType(Activity activity,String retcode,String showtype) {
        boolean result = true;
        if (activity == null || retcode == null || "".equals(retcode)) {
            return false;
        }
        if ("10071".equals(retcode) || "10101".equals(retcode)
                || "10004".equals(retcode)) {
            LogUtil.LogE("token error restart sdk!");
            if(mAccountInfo == null){
                LogUtil.LogE("checkErrorType:" + retcode + " account info is null");
                result = false;
            }else{
                AccountKey accountKey = mAccountInfo.getCurAccount();
                mAccountInfo.removeAccountType(accountKey);
                clearActivitys();
                if(checkCurContext()){
                    Intent intent = new Intent(activity, ZLLoginNewActivity.class);
                    activity.startActivity(intent);
                    showShortToast(ErrorConstant.GetErrorDesc(retcode, ""));
                }
            }
        } else if ("10038".equals(retcode)) {// 签名失败
            LogUtil.LogE("sign error reget sign!");
            showShortToast(ErrorConstant.GetErrorDesc("10038", ""));
            if(checkCurContext()){
                getSignaInfo();
            }
        } else if("10170".equals(retcode) && (showtype != null && !TextUtils.isEmpty(showtype))){//弹出绑定已被使用的提示框
            showDailogError(activity, getResourceString("bind_account_already_ex") + " " +
                    AccountType.getShowTypePlatFormStr(Integer.valueOf(showtype)) + " " + getResourceString("bind_account_already_existed"),
                    "", null);
        }else if("10146".equals(retcode)){//错误提示框
            showDailogError(activity, ErrorConstant.GetErrorDesc("10146", ""),
                    "", null);
        } else {
            result = false;
        }
        return result;
    }

    //处理谷歌支付
    private static void doGooglePay(final ZLPayInfo paramPayInfo) {
        LogUtil.LogE(TAG+" doGoogPay");
        final Hashtable<String, String> paramTable = StringUtil
                .ofTable("appid", HttpConstant.getZlAppId(), "openid",
                        paramPayInfo.getOpenid(), "sig",
                        getLocalSignature(), "token", getAccessToken(),
                        "order_id", paramPayInfo.getOrderId(),
                        "server_id", paramPayInfo.getServer_id(),
                        "product_id", paramPayInfo.getProduct_id(),
                        "amount", paramPayInfo.getAmount(), "currency",
                        paramPayInfo.getCurrency(), "callback_url",
                        paramPayInfo.getGm_callback_url(), "pay_type",
                        "googlepay", "device_uuid", getDeviceId(),
                        "device_type",DeviceUtil.getDeviceType(mContext),
                        "device_os",DeviceUtil.getAndroidSysVersion(), "roleid",paramPayInfo.getRoleId(),
                        "ext_info",paramPayInfo.getExtInfo());
        set_curPayInfo(paramTable);
        GetGooglePayBindInfoResponse response = new GetGooglePayBindInfoResponse(mContext,paramPayInfo);

        mContext.runOnUiThread(new Runnable() {
            public void run() {
                HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() +"/account2/get_googleplay_billid_with_openid", paramTable, response);
            }
        });
    }

    //获取三方平台展示配置
    private static void getShowPlatform() {
        final Hashtable<String, String> paramTable = StringUtil
                .ofTable("appid", HttpConstant.getZlAppId(), "sig",
                        getLocalSignature(), "device_uuid", getDeviceId()
                );
        set_curPayInfo(paramTable);
        GetUIConfigResponse response = new GetUIConfigResponse(mContext);

        mContext.runOnUiThread(new Runnable() {
            public void run() {
                HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() + "/api/get_thirdplat_hide", paramTable, response);
            }
        });
    }

    /**
     * 初始化SDK
     *
     * @param ctx
     *            上下文
     *
     * @param listener
     *            ZLCallbackListener实例（用于处理异步返回）
     *
     * @param appId
     *            祖龙APP ID
     *
     * @param appKey
     *            祖龙APP Key
     *
     */
    public static void init(Context ctx, final ZLCallbackListener listener,
                            String appId, String appKey,ArrayList<String> urlArr,ArrayList<String> hostArr) {
        // The context is stored before validation, so even a failed init leaves mContext set. A
        // Context that is not an Activity makes this cast throw ClassCastException.
        mContext = (Activity) ctx;
        mListener = listener;
        // Rejects a null context or listener, null or empty app id or key, and null or empty url
        // or host lists. The listener gets INIT_PARAMS_ERROR, and no account store or Handler is
        // created.
        if (ctx == null || listener == null || appKey == null || appId == null
                || urlArr == null || hostArr == null || appKey.equals("") || appId.equals("")
                || urlArr.isEmpty() || hostArr.isEmpty()) {
            if (ctx != null) {
                // getResourceString depends on mContext, which is why the assignment above comes
                // first.
                Toast.makeText(mContext, getResourceString("init_sdk_error"), Toast.LENGTH_SHORT).show();
            }
            if (mListener != null) {
                mListener.onResponse(ZLSDKStatusCode.INIT_PARAMS_ERROR, "init sdk params error!");
            }
            return;
        }
        Hashtable<String, String> cpInfo = new Hashtable<String, String>();
        cpInfo.put("zl_appId", appId);
        cpInfo.put("app_key", appKey);
        //设置访问url与host
        HttpConstant.init(cpInfo,urlArr,hostArr);
        if (sMainThreadHandler == null) {
            // new Handler() binds to the Looper of the thread calling init, so init has to be
            // called from the main thread for runOnMainThread to reach the UI.
            sMainThreadHandler = new Handler();
        }
        // Preferences are stored under TAG, the simple class name "FennoLorSDK". Renaming the class
        // would change the preferences file and lose saved accounts and the device id.
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        mAccountInfo = new AccountSaveInfo(sharedPreferences);
        //保存当前系统的屏幕方向
        setScreenOrientation(mContext.getRequestedOrientation());
        //预先加载AsyncTask类
        try {
            // Class.forName also runs the class's static initialization, and it does so on the
            // thread calling init.
            Class.forName("android.os.AsyncTask");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        //初始化第三方sdk
        ThirdSDKUtils.initThirdSDK(mContext,ThirdSDKUtils.PLATFORM_FB);
        //获得设备Id
        getDeviceId();
        if (mListener != null) {
            // Success is reported before the signature request below completes. The message
            // carries the server index as a decimal string.
            mListener.onResponse(ZLSDKStatusCode.CONNECT_SUCCESS, String.valueOf(HttpConstant.getZlSvrIndex()));
        }
        getSignaInfo();
    }

    /**
     * 启动SDK
     *
     * @param context
     *            上下文
     */
    public static void start(Context context) {
        if (context == null) {
            LogUtil.LogE(TAG + "start context is null!");
            if (mListener != null) {
                mListener.onResponse(ZLSDKStatusCode.CONTEXT_ERROR, "context error please start sdk!");
            }
            clearActivitys();
            return;
        }
        mContext = (Activity) context;
        mAccountInfo.reSetSharedPreferences(mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE));
        accountSwitch();
    }
    /**
     * 快速登录接口
     *
     */
    public static void quickStart(Context context) {
        if(context == null){
            LogUtil.LogE(TAG+ "start context is null!");
            if (mListener != null) {
                mListener.onResponse(ZLSDKStatusCode.INIT_PARAMS_ERROR, "context error in quickStart sdk!");
            }
            clearActivitys();
            return;
        }
        mContext = (Activity) context;
        mAccountInfo.reSetSharedPreferences(mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE));
        DeviceUtil.getNetworkAccess(mContext);
        quickLoginWithAccount();
    }

    //刷新token上直接登入
    protected static void quickLoginWithAccount(){
        if(!checkCurContext()){
            return ;
        }
        //直接登入上次保存的账号
        final AccountKey curAccountKey = mAccountInfo.getCurAccount();
        if(curAccountKey == null){
            if(!checkCurContext()){
                return ;
            }
            final Intent intent = new Intent(mContext, ZLFirstLoginNewActivity.class);
            mContext.startActivity(intent);
        }else{
            if(!checkCurContext()){
                return ;
            }
            // getSignaInfo is used instead of checkSignature, so a new signature is fetched before
            // every token login.
            getSignaInfo(new ZLGetHttpInfoCallbackListener() {

                @Override
                public void onResponse() {
                    String userToken = mAccountInfo.getSaveToken(curAccountKey);
                    if(userToken == null || userToken.isEmpty()){
                        final Intent intent = new Intent(mContext, ZLFirstLoginNewActivity.class);
                        mContext.startActivity(intent);
                        return;
                    }
                    // The extra device info (memory, network access, empty idfa) is sent as a JSON
                    // string under "info"; a null conversion is sent as "".
                    Hashtable<String, String> extend_infoTable = StringUtil.ofTable(
                            "memory", DeviceUtil.getSystemMemory(mContext),
                            "network_access", DeviceUtil.getNetworkAccess(mContext),
                            "idfa", "");
                    String extend_infoStr = JSONUtil.toJsonString(extend_infoTable);
                    final Hashtable<String, String> paramTable = StringUtil
                            .ofTable("appid", HttpConstant.getZlAppId(), "sig",
                                    getLocalSignature(), "openid", curAccountKey.getUserId(), "token", userToken,
                                    "dev_id", getDeviceId(), "dev_type", DeviceUtil.getDeviceType(mContext),
                                    "dev_model", DeviceUtil.getDeviceModel(), "dev_sys", DeviceUtil.getAndroidSysVersion(),
                                    "dev_carrier",DeviceUtil.getDeviceCarrier(mContext), "info", extend_infoStr == null ? "": extend_infoStr);
                    LoginWithTokenResponse response = new LoginWithTokenResponse(mContext);

                    // The loading dialog is opened before the POST and stays up until something
                    // dismisses the shared dialog.
                    showDailogLoading(mContext, getResourceMsg("info_msg_signing_in"));
                    mContext.runOnUiThread(new Runnable() {
                        public void run() {
                            HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() + "/account2/login_with_token", paramTable, response);
                        }
                    });
                }
            });
        }

        LogUtil.LogI("sdk 启动成功!");
        // The showing flag is set as soon as the flow starts, before any server reply or screen is
        // shown.
        sdk_show_flag = true;
    }

    /**
     * 获得商品价格接口
     *
     * @param curContext
     *            上下文
     *
     * @param productSet
     *            商品Id集合，最多20个
     *
     * @param listener
     *            GoogleBillingV3GetPriceCallback实例（用于处理异步返回）
     */
    public static void getProductPrice(final Activity curContext, final Set<String> productSet,
                                       final GoogleBillingV3GetPriceCallback listener){
        LogUtil.LogE(TAG+ "getProductPrice start!");
        //最多允许20个
        if(productSet.size() > 20){
            LogUtil.LogE(TAG + "getProductPrice productSet more than 20!");
            showDailogError(curContext, getResourceString("parameter_error"),"",null);
        }else{
            ZLGooglePay.getInstance().getProductPrice(curContext,productSet, listener);
        }
    }

    /**
     * 支付接口
     *
     * @param context
     *            上下文
     *
     *            ----------------------------------
     * @param product_id
     *            商品Id
     *
     *            ----------------------------------
     *
     * @param orderId
     *            订单编号
     *
     *            ----------------------------------
     * @param amount
     *            金额
     *
     *            ----------------------------------
     * @param currency
     *            货币
     *
     *            ----------------------------------
     * @param server_id
     *            服务器Id
     *
     *            ----------------------------------
     * @param gm_callback_url
     *            游戏方支付回调地址
     *
     *            ----------------------------------
     * @param roleId
     *            角色Id
     *
     *            ----------------------------------
     * @param listener
     *            ZLPayCallbackListener实例（用于处理异步返回）
     *
     */
    public static void pay(Context context,final String product_id,final String orderId,final String amount,
                           final String currency,final String server_id,final String gm_callback_url,
                           final String roleId,final String extInfo,final ZLPayCallbackListener listener){

        if (context == null) {
            LogUtil.LogE(TAG+ "start context is null!");
            if (mListener != null) {
                mListener.onResponse(-100, "context error please start sdk!");
            }
            clearActivitys();
            return;
        }
        mContext = (Activity) context;
        mAccountInfo.reSetSharedPreferences(mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE));
        if(mAccountInfo == null || !mAccountInfo.isLogined()) {
            showDailogError(mContext, getResourceString("error_pay_nouser"), "", null);
            return;
        }

        //listener为null 接口使用错误
        if (listener == null) {
            showDailogError(mContext, getResourceString("parameter_error"), "", null);
            return;
        }
        // The listener is stored before the pay fields are validated, so a rejected call still
        // replaces the listener of an earlier payment.
        mPayListener = listener;
        String openid = getUserId();
        final ZLPayInfo mPayInfo = new ZLPayInfo(product_id,orderId,amount,currency,server_id,
                gm_callback_url,openid,roleId,extInfo);
        //检查参数是否有效
        if (mPayInfo == null || !mPayInfo.checkPayInfo()) {
            showDailogError(mContext, getResourceString("parameter_error"), "", null);
            return;
        }
        // The loading dialog is shown once here and again in the callback. Because each show
        // dismisses the previous dialog, only one stays on screen.
        showDailogLoading(mContext, getResourceMsg("info_msg_paying"));
        checkSignature(new ZLGetHttpInfoCallbackListener() {

            @Override
            public void onResponse() {
                showDailogLoading(mContext, getResourceMsg("info_msg_paying"));
                doGooglePay(mPayInfo);
            }
        });
        LogUtil.LogE("启动支付!");
    }

    /**
     * flexion支付接口
     *
     * @param context
     *            上下文
     *
     *            ----------------------------------
     * @param product_id
     *            商品Id
     *
     *            ----------------------------------
     *
     * @param orderId
     *            订单编号
     *
     *            ----------------------------------
     * @param amount
     *            金额
     *
     *            ----------------------------------
     * @param currency
     *            货币
     *
     *            ----------------------------------
     * @param server_id
     *            服务器Id
     *
     *            ----------------------------------
     * @param gm_callback_url
     *            游戏方支付回调地址
     *
     *            ----------------------------------
     * @param roleId
     *            角色Id
     *
     *            ----------------------------------
     * @param listener
     *            ZLPayCallbackListener实例（用于处理异步返回）
     *
     */
    public static void flexionPay(Context context,final String product_id,final String orderId,final String amount,
                           final String currency,final String server_id,final String gm_callback_url,
                           final String roleId,final String extInfo,final ZLPayCallbackListener listener){

        if(!FlexionUtils.getInstance().is_flexion_flag){
            showDailogError(mContext,getResourceString("error_nothave_paytype"),"",null);
            return;
        }

        if (context == null) {
            LogUtil.LogE(TAG+ "start context is null!");
            if (mListener != null) {
                mListener.onResponse(-100, "context error please start sdk!");
            }
            clearActivitys();
            return;
        }
        mContext = (Activity) context;
        mAccountInfo.reSetSharedPreferences(mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE));
        if(mAccountInfo == null || !mAccountInfo.isLogined()) {
            showDailogError(mContext, getResourceString("error_pay_nouser"), "", null);
            return;
        }

        //listener为null 接口使用错误
        if (listener == null) {
            showDailogError(mContext, getResourceString("parameter_error"), "", null);
            return;
        }
        mPayListener = listener;
        String openid = getUserId();
        final ZLPayInfo mPayInfo = new ZLPayInfo(product_id,orderId,amount,currency,server_id,
                gm_callback_url,openid,roleId,extInfo);
        //检查参数是否有效
        if (mPayInfo == null || !mPayInfo.checkPayInfo()) {
            showDailogError(mContext, getResourceString("parameter_error"), "", null);
            return;
        }
        showDailogLoading(mContext, getResourceMsg("info_msg_paying"));
        checkSignature(new ZLGetHttpInfoCallbackListener() {

            @Override
            public void onResponse() {
                showDailogLoading(mContext, getResourceMsg("info_msg_paying"));
                FlexionUtils.getInstance().getFlexionBillId(mContext,mPayInfo);
            }
        });
        LogUtil.LogE("启动flexion支付!");
    }

    //支付返回处理
    public static boolean handleActivityResult(int requestCode, int resultCode,
                                               Intent data) {
        //google pay
        if(requestCode == 1009 && resultCode == 1010){
            if(data == null){
                return false;
            }
            closeDailog();
            Bundle bundle = data.getExtras();
            // The pay result code decides the outcome sent to the listener. The response code is
            // only used to look up optional help text, which is shown in an error dialog when it
            // is non-null.
            final int result = bundle.getInt("google_pay_result_code");
            int response = bundle.getInt("google_pay_response_code");
            String errorHelpTips = ZLGooglePay.getInstance().getErrorHelpTips(response);
            if(errorHelpTips != null){
                showDailogError(mContext,errorHelpTips,"",null);
            }
            // bill_id and order_id come from the cached pay info; when no payment has been cached
            // they are "".
            final String billIdValue = (_curPayInfo != null) ? _curPayInfo.get("bill_id") : "";
            final String order_id = (_curPayInfo != null) ? _curPayInfo.get("order_id") : "";
            runOnMainThread(new Runnable() {
                public void run() {
                    //result大于0为成功,-4为取消,其余为失败
                    if (mPayListener != null) {
                        // Example: result 1 reports 8, result -4 reports 10, and result 0 or -2
                        // reports 9. Each case passes the cached bill id and order id.
                        if (result > 0) {
                            mPayListener.onResponse(8, billIdValue,order_id);
                        } else if(result == -4){
                            mPayListener.onResponse(10, billIdValue,order_id);
                        }else{
                            mPayListener.onResponse(9, billIdValue,order_id);
                        }
                    }
                }
            });
            return true;
        }
        return false;
    }

    //获得当前userName
    public static String getCurUserName(){
        String result = "";
        if(mAccountInfo == null){
            LogUtil.LogE("getCurUserName error mAccountInfo is null!");
            return result;
        }
        AccountKey accountKey = mAccountInfo.getCurAccount();
        result = mAccountInfo.getNickname(accountKey);
        return result;
    }

    //判断当前Context是否存在
    public static boolean checkCurContext(){
        boolean result = true;
        if(mContext == null || mContext.getResources() == null || mContext.getPackageName() == null){
            if (mListener != null) {
                mListener.onResponse(ZLSDKStatusCode.CONTEXT_ERROR, "context error please start sdk!");
            }
            clearActivitys();
            LogUtil.LogE("context error restart sdk!");
            result = false;
        }
        return result;
    }

    /**
     * 打开用户中心
     *
     */
    public static void startUserCenter() {
        if(!checkCurContext()){
            return ;
        }
        if(!isLogined()){
            showShortToast(getResourceString("error_need_login_first"));
        }else{
            if(mAccountInfo == null){
                LogUtil.LogE("Account Info is null");
                return;
            }

            AccountKey curAccountKey = mAccountInfo.getCurAccount();
            if(curAccountKey == null){
                LogUtil.LogE("current account key is null");
                return;
            }

            String token = mAccountInfo.getToken(curAccountKey);
            String userid = curAccountKey.getUserId();

            final Intent intent = new Intent(mContext, ZLUserCenterWebActivity.class);
            intent.putExtra("token", token);
            intent.putExtra("userid", userid);
            mContext.startActivity(intent);
        }
    }
    /**
     * 打开用户中心的指定功能页
     *
     */
    public static void startUserCenterWithAPI(String urlFunAdd) {
        if(urlFunAdd == null || urlFunAdd.isEmpty()){
            LogUtil.LogE("start usercenter urlFunAdd is error!");
            return;
        }
        if(!checkCurContext()){
            return ;
        }
        if(!isLogined()){
            showShortToast(getResourceString("error_need_login_first"));
        }else{
            if(mAccountInfo == null){
                LogUtil.LogE("Account Info is null");
                return;
            }

            AccountKey curAccountKey = mAccountInfo.getCurAccount();
            if(curAccountKey == null){
                LogUtil.LogE("current account key is null");
                return;
            }

            String token = mAccountInfo.getToken(curAccountKey);
            String userid = curAccountKey.getUserId();

            final Intent intent = new Intent(mContext, ZLUserCenterWebActivity.class);
            intent.putExtra("token", token);
            intent.putExtra("userid", userid);
            intent.putExtra("urlfunadd", urlFunAdd);
            mContext.startActivity(intent);
        }
    }
    //判断sdk界面弹出框是否在显示
    public static boolean isSDKShowing(){
        return sdk_show_flag;
    }
    /**
     * 当前支付类型与缓存的支付信息一致时，取消该订单
     *
     */
    public static void isSDKShowing(final String payType, final String payErrorType) {
        if(get_curPayInfo() == null || get_curPayInfo().get("pay_type") == null ||
                "".equals(get_curPayInfo().get("pay_type")) || !payType.equals(get_curPayInfo().get("pay_type"))){
            return;
        }
        if(get_curPayInfo().get("bill_id") == null || "".equals(get_curPayInfo().get("bill_id"))){
            return;
        }
        final String pay_type = payType;
        final String cancel_type = payErrorType;
        checkSignature(new ZLGetHttpInfoCallbackListener() {
            @Override
            public void onResponse() {
                final Hashtable<String, String> paramTable = StringUtil
                        .ofTable("appid", HttpConstant.getZlAppId(), "username",
                                get_curPayInfo().get("username"), "sig",
                                getLocalSignature(), "token", getAccessToken(),"product_id",get_curPayInfo().get("product_id"),
                                "amount",get_curPayInfo().get("amount"), "currency",
                                get_curPayInfo().get("currency"), "pay_type",pay_type,
                                "bill_id",get_curPayInfo().get("bill_id"), "device_uuid", getDeviceId(),
                                "device_type",DeviceUtil.getDeviceType(mContext),
                                "device_os",DeviceUtil.getAndroidSysVersion(),"ext_info",get_curPayInfo().get("ext_info"),
                                "cancel_type",cancel_type);
                final CancelBillResponse httpResponse = new CancelBillResponse(mContext);
                mContext.runOnUiThread(new Runnable() {
                    public void run() {
                        HttpUtil.httpGetAsync(HttpConstant.getZlSvrUrl()+"/api/cancel_billid_with_openid", paramTable,httpResponse);
                    }
                });
            }
        });
    }

    //faceBook事件统计
    public static void addLoggerWihtFaceBook(String logType,Map<String, String> params){
        if(!checkCurContext()){
            LogUtil.LogE("addLoggerWihtFaceBook:curcontext not exist");
            return;
        }
        if(!FacebookSdk.isInitialized()){
            LogUtil.LogE("addLoggerWihtFaceBook:facebook did not init");
            return;
        }
        if(logType == null || logType.isEmpty()){
            LogUtil.LogE("addLoggerWihtFaceBook:LogType is empty");
            return;
        }
        // The logger is created once, bound to the Activity current at the first call, and reused
        // afterwards.
        if(faceBookLogger == null){
            faceBookLogger = AppEventsLogger.newLogger(mContext);
        }
        Bundle parameters = null;
        // Each map entry is copied into the Bundle as a string. A null or empty map logs the event
        // without parameters.
        if(params != null && !params.isEmpty()){
            parameters = new Bundle();
            Set<Map.Entry<String, String>> curEntrySet = params.entrySet();
            Iterator<Map.Entry<String, String>> curEntryIter = curEntrySet.iterator();
            while(curEntryIter.hasNext()){
                Map.Entry<String, String> curEntry = curEntryIter.next();
                parameters.putString(curEntry.getKey(), curEntry.getValue());
            }
        }
        if(parameters != null){
            faceBookLogger.logEvent(logType,parameters);
        }else{
            faceBookLogger.logEvent(logType);
        }
    }

    /**
     * Used to log purchase of product in your application.
     * @param purchaseAmount
     * @param currency
     * @param params
     */
    public static void addLoggerWihtFaceBookPurchese(float purchaseAmount, String currency,Map<String, String> params){
        if(!checkCurContext()){
            LogUtil.LogE("addLoggerWihtFaceBookPurchese:curcontext not exist");
            return;
        }
        if(!FacebookSdk.isInitialized()){
            LogUtil.LogE("addLoggerWihtFaceBookPurchese:facebook did not init");
            return;
        }
        if(purchaseAmount < 0 || currency == null || currency.isEmpty()){
            LogUtil.LogE("addLoggerWihtFaceBookPurchese:params is empty");
            return;
        }
        if(faceBookLogger == null){
            faceBookLogger = AppEventsLogger.newLogger(mContext);
        }

        Bundle parameters = null;
        if(params != null && !params.isEmpty()){
            parameters = new Bundle();
            Set<Map.Entry<String, String>> curEntrySet = params.entrySet();
            Iterator<Map.Entry<String, String>> curEntryIter = curEntrySet.iterator();
            while(curEntryIter.hasNext()){
                Map.Entry<String, String> curEntry = curEntryIter.next();
                parameters.putString(curEntry.getKey(), curEntry.getValue());
            }
        }
        if(parameters != null){
            // new BigDecimal takes the float widened to double, so its exact binary value is
            // logged. For example, 0.99f becomes 0.9900000095367431640625.
            faceBookLogger.logPurchase(new BigDecimal(purchaseAmount), Currency.getInstance(currency),parameters);
        }else{
            faceBookLogger.logPurchase(new BigDecimal(purchaseAmount), Currency.getInstance(currency));
        }
    }

    //faceBook 自定义事件统计，可带求和数值
    public static void addLoggerWihtFaceBookToalNum(String logType,Map<String, String> params,double valueToSum){
        if(!checkCurContext()){
            LogUtil.LogE("addLoggerWihtFaceBook:curcontext not exist");
            return;
        }
        if(!FacebookSdk.isInitialized()){
            LogUtil.LogE("addLoggerWihtFaceBook:facebook did not init");
            return;
        }
        if(logType == null || logType.isEmpty()){
            LogUtil.LogE("addLoggerWihtFaceBook:LogType is empty");
            return;
        }
        if(faceBookLogger == null){
            faceBookLogger = AppEventsLogger.newLogger(mContext);
        }
        Bundle parameters = null;
        if(params != null && !params.isEmpty()){
            parameters = new Bundle();
            Set<Map.Entry<String, String>> curEntrySet = params.entrySet();
            Iterator<Map.Entry<String, String>> curEntryIter = curEntrySet.iterator();
            while(curEntryIter.hasNext()){
                Map.Entry<String, String> curEntry = curEntryIter.next();
                parameters.putString(curEntry.getKey(), curEntry.getValue());
            }
        }
        if(parameters != null){
            faceBookLogger.logEvent(logType, valueToSum,parameters);
        }else{
            faceBookLogger.logEvent(logType, valueToSum, null);
        }
    }

    //展示dialog 登陆信息确认.
    protected static void showLoginDailog(final int showType,String username,final AccountKey loginSuccessAccount) {
        try{
            if(!checkCurContext()){
                return;
            }
            // Only one banner is kept: an open one is closed before the field is replaced.
            if(loginDialog != null && loginDialog.isShowing()){
                loginDialog.dismiss();
            }
            loginDialog = new Dialog(mContext, getResourceId("sdk_dialog", "style"));
            LayoutInflater inflater = LayoutInflater.from(mContext);
            View myView = inflater.inflate(getResourceId("sdk_activity_login_msg", "layout"), null);
            myView.setClickable(true);
            myView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the banner closes it and stops the timer. It only does this when a
                    // logged-in account was given.
                    if(loginSuccessAccount != null){
                        if(loginDialog != null && loginDialog.isShowing()){
                            loginDialog.dismiss();
                        }
                        TimerUtil.stopTimer();
                        if(showType == AccountType.guest_showtype && !checkCurContext()){
                            return;
                        }
                    }
                }
            });
            loginDialog.getWindow().getAttributes().gravity = Gravity.TOP;
            loginDialog.getWindow().setWindowAnimations(getResourceId("sdk_dialog_anim","style"));
            // FLAG_NOT_FOCUSABLE leaves key input and focus with the game window behind the
            // banner.
            loginDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            mContext.getWindow().getDecorView().setFocusable(true);


            TextView text_username = (TextView) myView.findViewById(getResourceId("text_username"));
            text_username.setText(username);
            TextView text_welcome = (TextView) myView.findViewById(getResourceId("text_welcome"));
            ImageView img_icon = (ImageView) myView.findViewById(getResourceId("img_icon"));
            img_icon.setImageResource(getResourceId(AccountType.getShowTypeIconSelect(showType), "drawable"));
            // The timer is started before the dialog is shown. The callback reads the account map
            // when it fires, so it reports whatever the store holds at that moment.
            TimerUtil.startTimer(0.5f, 0.5f,new ZLTimeCallbackListener() {
                @Override
                public void onStartTimer() {
                }

                @Override
                public void onPerTimeChange() {
                }
                @Override
                public void onStopTimer() {
                    if(loginDialog != null && loginDialog.isShowing()){
                        loginDialog.dismiss();
                    }
                    clearActivitys();
                    Map<String, String> accountmap = mAccountInfo.getAccountMap(loginSuccessAccount);
                    // LOGIN_SUCCESS is only sent when both the listener and the account's map
                    // exist.
                    if (mListener != null && accountmap != null) {
                        mListener.onResponse(ZLSDKStatusCode.LOGIN_SUCCESS, mAccountInfo.getAccountInfoStr(accountmap));
                    }
                }
            });
            loginDialog.setContentView(myView);
            loginDialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = loginDialog.getWindow().getAttributes();
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            loginDialog.getWindow().setAttributes(lp);
            loginDialog.show();
            // These are set after show(), so the banner can then be closed with back or an outside
            // touch; that does not stop the timer.
            loginDialog.setCanceledOnTouchOutside(true);
            loginDialog.setCancelable(true);
        }catch(Exception e){
            e.printStackTrace();
            LogUtil.LogE(TAG+"login tip error = "+loginSuccessAccount.toString());
        }
    }

    //设置协议地址
    public static void setAgreementUrl(String agreeMentUrl){
        // Forwards the url to HttpConstant, where it is stored.
        HttpConstant.setAgreementUrl(agreeMentUrl);
    }

    //获得当前上下文
    public static Activity getCurContext(){
        return mContext;
    }

    //设置获取用户auany额外信息
    public static boolean setUserAuanyExtInfo(String userAuanyExtInfoStr){
        boolean result = true;
        if(userAuanyExtInfoStr == null || userAuanyExtInfoStr.isEmpty()){
            LogUtil.LogE("userAuanyExtInfoStr is error!");
            return false;
        }
        UserExtInfoConstant.setUserAuanyExtInfoStr(userAuanyExtInfoStr);
        return result;
    }

    //初始化kochava与第三方平台
    @Deprecated
    public static void applicationOnCreate(Application application,String kochavaAppId,int kochavaLevel){
        // The manifest lookup throws for a null application; that is caught here before the null
        // check just below returns.
        try {
            application.getPackageManager().getApplicationInfo(application.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString("kochavaId");
            LogUtil.LogE(TAG+"get cur kochavaId = "+kochavaAppId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(application == null){
            LogUtil.LogE(TAG+ "applicationOnCreate context is null!");
            return;
        }
        try {
            //配置 指定appguid 和loglevel
            Tracker.configure(new Tracker.Configuration(application.getApplicationContext())
                    .setAppGuid(kochavaAppId)
                    .setLogLevel(kochavaLevel));
            LogUtil.LogE(TAG+"kochava start Tracker configure !");
            ZLThirdParty.getInstance().ApplicationOnCreate(application);
            LogUtil.LogE(TAG+"ZLThirdParty ApplicationOnCreate!");
        } catch (Exception ex) {
            ex.printStackTrace();
            LogUtil.LogE(TAG, ex);
        }
    }
    //获得当前账号绑定信息.
    public static void getCurAccountBindInfo(){
        if (!checkCurContext()) {
            return;
        }
        if(!isLogined()){
            showShortToast(getResourceString("error_need_login_first"));
        }else{
            try {
                AccountKey accountKey = mAccountInfo.getCurAccount();
                Map<String, String> accountMap = mAccountInfo.getAccountMap(accountKey);
                String token = accountMap.get("token");
                String openid = accountMap.get("userid");
                getBindInfo(openid,token);
            } catch (Exception e) {
                e.printStackTrace();
                showShortToast("getCurAccountBindInfo error! please try again!");
            }
        }
    }

    /**
     * After the signature is ensured, it posts openid, token and device id to get_bind_info. The
     * reply goes to GetAccountBindInfoResponse with the same token and openid.
     */
    public static void getBindInfo(final String openid,final String token){
        if(openid == null || TextUtils.isEmpty(openid) || token == null || TextUtils.isEmpty(token)){
            showShortToast("getBindInfo error! params error!");
            LogUtil.LogE(TAG + "getBindInfo error! params error!");
            return;
        }
        final String lastToken = token;
        final String lastOpenId = openid;
        checkSignature(new ZLGetHttpInfoCallbackListener() {
            @Override
            public void onResponse() {
                try{
                    final Hashtable<String, String> paramTable = StringUtil
                            .ofTable("appid", HttpConstant.getZlAppId(), "openid", lastOpenId, "sig",
                                    getLocalSignature(), "token", lastToken,
                                    "dev_id", getDeviceId(), "info", "");
                    GetAccountBindInfoResponse response = new GetAccountBindInfoResponse(mContext,lastToken,lastOpenId);
                    mContext.runOnUiThread(new Runnable() {
                        public void run() {
                            HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() + "/account2/get_bind_info", paramTable, response);
                        }
                    });
                }catch (Exception e) {
                    e.printStackTrace();
                    FennoLorSDK.showShortToast("getBindInfo error! please try again!");
                }
            }
        });
    }

    /**
     * Only works for the current account: openid and token must match the stored ones, or a status
     * error toast is shown. Cached "userData" opens the bind screen straight away; otherwise it is
     * fetched first.
     */
    public static void showBindInfo(String openid,String token){
        if(openid == null || TextUtils.isEmpty(openid) || token == null || TextUtils.isEmpty(token)){
            showShortToast("getBindInfo error! params error!");
            LogUtil.LogE(TAG + "getBindInfo error! params error!");
            return;
        }
        try {
            AccountKey accountKey = mAccountInfo.getCurAccount();
            final Map<String, String> accountMap = mAccountInfo.getAccountMap(accountKey);
            final String lastToken = token;
            final String lastOpenId = openid;
            final String curToken = accountMap.get("token");
            final String curOpenId = accountMap.get("userid");
            if(curOpenId == null || !openid.equals(curOpenId) || curToken == null || !token.equals(curToken)){
                showShortToast(getResourceString("status_error"));
                LogUtil.LogE(TAG + "getBindInfo error! curaccount not match!");
                return;
            }
            checkSignature(new ZLGetHttpInfoCallbackListener() {
                @Override
                public void onResponse() {
                    String curUserData = accountMap.get("userData");
                    if(curUserData == null || TextUtils.isEmpty(curUserData)){
                        //为空重新拉取数据
                        final Hashtable<String, String> paramTable = StringUtil
                                .ofTable("appid", HttpConstant.getZlAppId(), "openid", lastOpenId, "sig",
                                        getLocalSignature(), "token", lastToken,
                                        "dev_id", getDeviceId(), "info", "");
                        // The extra true argument selects the response constructor used for this
                        // show path; the loading dialog shown next stays up during the request.
                        GetAccountBindInfoResponse response = new GetAccountBindInfoResponse(mContext,true,lastToken,lastOpenId);
                        showDailogLoading(mContext, getResourceMsg("info_msg_loading"));
                        mContext.runOnUiThread(new Runnable() {
                            public void run() {
                                HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() + "/account2/get_bind_info", paramTable, response);
                            }
                        });
                    }else{
                        //不为空直接开启绑定界面
                        runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                //开启绑定页面
                                //这里要发送UserData，openId,token。
                                Intent intent = new Intent(mContext,ZLBindAccountActivity.class);
                                intent.putExtra("userData", curUserData);
                                //openid
                                intent.putExtra("openid", curOpenId);
                                //token
                                intent.putExtra("token", curToken);
                                mContext.startActivity(intent);
                            }
                        });
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            showShortToast("getBindInfo error! please try again!");
        }
    }

    //显示当前账号绑定信息.
    public static void showCurBindInfo(){
        if (!checkCurContext()) {
            return;
        }
        if(!isLogined()){
            showShortToast(getResourceString("error_need_login_first"));
        }else{
            try {
                AccountKey accountKey = mAccountInfo.getCurAccount();
                Map<String, String> accountMap = mAccountInfo.getAccountMap(accountKey);
                String token = accountMap.get("token");
                String openid = accountMap.get("userid");
                showBindInfo(openid,token);
            } catch (Exception e) {
                e.printStackTrace();
                showShortToast("showCurBindInfo error! please try again!");
            }
        }
    }

    //游客快速登录
    public static void guestQuickLogin(Context context) {
        if(context == null){
            LogUtil.LogE(TAG+ "start context is null!");
            if (mListener != null) {
                mListener.onResponse(ZLSDKStatusCode.INIT_PARAMS_ERROR, "context error in quickStart sdk!");
            }
            clearActivitys();
            return;
        }
        mContext = (Activity) context;
        mAccountInfo.reSetSharedPreferences(mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE));
        //游客登陆先更新sign再登陆。.
        getSignaInfo(new ZLGetHttpInfoCallbackListener() {
            @Override
            public void onResponse() {
                guestQuickLoginNew();
            }
        });
    }


    //游客登陆API完善.
    protected static void guestQuickLoginNew() {
        is_first_guest_login = false;
        showDailogLoading(mContext,getResourceMsg("info_msg_signing_in"));
        Hashtable<String, String> extend_infoTable = StringUtil.ofTable("memory", DeviceUtil.getSystemMemory(mContext),
                "network_access",  DeviceUtil.getNetworkAccess(mContext),"idfa","");
        String extend_infoStr = JSONUtil.toJsonString(extend_infoTable);
        final Hashtable<String, String> paramTable = StringUtil
                .ofTable("appid", HttpConstant.getZlAppId(), "token", "",
                        "dev_id", getDeviceId(), "dev_type", DeviceUtil.getDeviceType(mContext),
                        "dev_model", DeviceUtil.getDeviceModel(), "dev_sys", DeviceUtil.getAndroidSysVersion(),
                        "dev_carrier",DeviceUtil.getDeviceCarrier(mContext), "info", extend_infoStr == null ? "": extend_infoStr
                        ,"sig",getLocalSignature());
        GuestLoginResponse response = new GuestLoginResponse(mContext);
        HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() + "/account2/guest_login", paramTable, response);
    }

    //检测游戏更新
    public static void checkNeedUpdata(){
        if (!checkCurContext()) {
            return;
        }
        checkSignature(new ZLGetHttpInfoCallbackListener() {
            @Override
            public void onResponse() {
                ZLSDKUpdateMgr.checkGameUpdate(mContext,new ZLCallbackListener() {
                    @Override
                    public void onResponse(int paramInt, String paramString) {
                        LogUtil.LogE(TAG+"code = "+String.valueOf(paramInt)+" paramString = "+paramString);
                    }
                });
            }
        });
    }
    /**
     *
     * 以下方法对应游戏Activity生命周期内的各个方法
     *
     *
     */
    public void onCreate(Bundle savedInstanceState){};
    public void onStart(){};
    public void onRestart(){};
    public void onPause(){};
    public void onResume(){};
    public void onStop(){};
    public void onDestroy(){};
    public void onActivityResult(int _requestCode,int _resultCode,Intent _data){};
    public void onNewIntent(Intent intent){};
    /**
     * These three event methods return true without looking at the event.
     */
    public boolean dispatchKeyEvent(KeyEvent event){return true;};
    public boolean onTouchEvent(MotionEvent event){return true;};
    public boolean dispatchTouchEvent(MotionEvent ev){return true;};
    public void onSaveInstanceState(Bundle _outState) {};
    public void onConfigurationChanged(Configuration _newConfig){};
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){};

    public void onBackPressed(){};
}
