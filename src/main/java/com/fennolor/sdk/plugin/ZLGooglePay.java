/*
 * Wraps the Google billing library for purchases, price lookup and error text, gated by a Google
 * Play services availability check. pay hands the purchase to GoogleBillingV3Pay. On success it
 * posts every returned purchase to the server for a receipt check and counts the replies through
 * setUpOrderCheck and onOrderCheckEnd, which share instance fields. When the count reaches zero it
 * reports once to the billing library's ServerValidateCallback. checkGooglePayErrorCode and
 * getErrorHelpTips are standalone lookups used by callers.
 */
package com.fennolor.sdk.plugin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.fennolor.googlebillingv3.GoogleBillingV3GetPriceCallback;
import com.fennolor.googlebillingv3.GoogleBillingV3Pay;
import com.fennolor.googlebillingv3.GoogleBillingV3PayCallback;
import com.fennolor.googlebillingv3.ServerValidateCallback;
import com.fennolor.googlebillingv3.util.Purchase;
import com.fennolor.sdk.constant.HttpConstant;
import com.fennolor.sdk.http.HttpUtil;
import com.fennolor.sdk.http.ZLCompleteCallback;
import com.fennolor.sdk.util.LogUtil;
import com.fennolor.sdk.util.StringUtil;

import java.util.Hashtable;
import java.util.List;
import java.util.Set;

public class ZLGooglePay {

    private static final String TAG_HEAD = "ZLGooglePay ";
    /**
     * Created lazily by getInstance; the counters below are shared by all callers.
     */
    private static ZLGooglePay mInstance = null;
    private static final String TAG = ZLGooglePay.class.getSimpleName();
    /**
     * Number of receipt checks still awaited for the current purchase batch.
     */
    private int mRestCheckCount = 0;
    /**
     * Set once any check in the batch fails; cleared only by setUpOrderCheck.
     */
    private boolean mbCheckErrorHapped = false;

    /**
     * Callback from the billing library, answered when the last check of the batch ends.
     */
    private ServerValidateCallback mBillingPayCallback;

    /**
     * Double-checked creation: the lock is taken only while no instance exists.
     */
    public static ZLGooglePay getInstance() {
        if (mInstance == null) {
            synchronized (ZLGooglePay.class) {
                if (mInstance == null) {
                    mInstance = new ZLGooglePay();
                }
            }
        }
        return mInstance;
    }

    /**
     * When services are unavailable, only the error dialog appears and the listener is not called
     * here.
     */
    public void getProductPrice(Activity curContext, Set<String> productSet, GoogleBillingV3GetPriceCallback listener) {
        if (checkGooglePayEnv(curContext)) {
            LogUtil.LogE(TAG + "getProductPrice start!");
            GoogleBillingV3Pay.getInstance().getProductsPrice(curContext, productSet, listener);
        }
    }

    public void pay(final Activity activity, String productid, String publickey, String extraInfo) {
        if (checkGooglePayEnv(activity)) {
            LogUtil.LogE(TAG + "pay start!");
            GoogleBillingV3Pay.getInstance().pay(activity, productid, publickey, extraInfo, new GoogleBillingV3PayCallback() {
                @Override
                public void onPaySuccess(List<Purchase> purchaseList, ServerValidateCallback callback) {
                    LogUtil.LogE(TAG + "谷歌支付成功！ 收到onPaySuccess 回調！");
                    try {
                        FennoLorSDK.showDailogLoading(activity, FennoLorSDK
                                .getResourceMsg("info_get_pay_orderinfo"));
                        // Stored before the checks start, because onOrderCheckEnd reads it when
                        // the count reaches zero.
                        mBillingPayCallback = callback;
                        // The count is set to the batch size before any request is posted. With an
                        // empty list no request is sent and this code never invokes the stored
                        // callback.
                        setUpOrderCheck(purchaseList.size());
                        LogUtil.LogE(TAG + "谷歌支付成功！ purchaseList長度" + purchaseList.size());
                        for (Purchase purchase : purchaseList) {
                            // The developer payload carries the server bill id; the original JSON
                            // and signature go along for the server to check the receipt.
                            String bill_id = purchase.getDeveloperPayload();
                            String signed_data = purchase.getOriginalJson();
                            String signature = purchase.getSignature();

                            final Hashtable<String, String> paramTable = StringUtil
                                    .ofTable("appid",
                                            HttpConstant.getZlAppId(),
                                            "openid", FennoLorSDK.getUserId(),
                                            "sig",
                                            FennoLorSDK.getLocalSignature(),
                                            "token",
                                            FennoLorSDK.getAccessToken(),
                                            "bill_id",
                                            bill_id, "device_uuid",
                                            FennoLorSDK.getDeviceId(),
                                            "signed_data", signed_data,
                                            "signature", signature
                                    );
                            // only the keys are logged, the values hold the access token
                            LogUtil.LogE(TAG + "谷歌支付成功！ paramTable內容：" + paramTable.keySet().toString());

                            // Each reply, whether it succeeds or fails, lowers the shared count
                            // once through onOrderCheckEnd.
                            final CheckGoogleReceiptResponse response =
                                    new CheckGoogleReceiptResponse(activity, new ZLCompleteCallback() {
                                        @Override
                                        public void onComplete(boolean isOK) {
                                            onOrderCheckEnd(isOK);
                                        }
                                    });

                            // Each POST is started from the UI thread, one per purchase.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    HttpUtil.httpPostAsync(
                                            HttpConstant.getZlSvrUrl()
                                                    + "/account2/check_google_receipt_with_openid",
                                            paramTable, response);
                                    LogUtil.LogE(TAG + "發起驗單流程！");
                                }
                            });

                        }
                    } catch (Exception e) {
                        // Any exception during the batch setup is logged and not rethrown.
                        e.printStackTrace();
                        LogUtil.LogE(TAG + "谷歌支付回調信息解析錯誤！");
                    }
                }
            });
        }
    }

    /**
     * Returns true only when Play services report SUCCESS. Every other path, including an
     * exception, returns false after trying to show Google's error dialog with request code 1001.
     */
    public boolean checkGooglePayEnv(Activity activity) {
        try {
            int errorcode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);

            if (errorcode == ConnectionResult.SUCCESS) {
                return true;
            } else {
                //如果是可以重试的错误，显示提示界面弹框，点击确定重试并提供信息帮用户解决
                //获取构造错误提醒界面信息
                final Dialog dialog = GoogleApiAvailability.getInstance().getErrorDialog(activity, errorcode, 1001);
                // A null dialog means nothing is shown and false is returned.
                if (dialog != null) {


                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {

                        }
                    });
                    dialog.show();

                    // Without a resolution intent, the positive button gets a listener that only
                    // dismisses the dialog.
                    if (GoogleApiAvailability.getInstance().getErrorResolutionPendingIntent(
                            activity, errorcode, 1001) == null) {
                        Button button = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                        if (button != null) {
                            button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                        }
                    }

                }
            }


        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.LogE(TAG + "checkGooglePayEnv error!");
        }

        return false;
    }

    /**
     * Example with three purchases: the count goes 3, 2, 1, 0. If any reply was not OK, the last
     * reply triggers onError and closes the loading dialog; otherwise it triggers onComplete.
     * Calls after zero drive the count negative and report nothing.
     */
    public void onOrderCheckEnd(boolean isOK) {
        LogUtil.LogE(TAG + "GooglePay onOrderCheckEnd:" + isOK);
        if (!isOK)
            mbCheckErrorHapped = true;

        mRestCheckCount--;
        if (mRestCheckCount == 0 && mBillingPayCallback != null) {
            if (!mbCheckErrorHapped) {

                mBillingPayCallback.onComplete();
            } else {

                mBillingPayCallback.onError();
                FennoLorSDK.closeDailog();
            }
        }

    }

    /**
     * Must run before the first request of a batch. It resets the error flag so that a failure in
     * an earlier batch does not carry into this one.
     */
    public void setUpOrderCheck(int checknum) {
        mRestCheckCount = checknum;
        mbCheckErrorHapped = false;
    }

    /**
     * Returns false only for "10123"; every other code, listed or not, returns true after an
     * optional log line.
     */
    public boolean checkGooglePayErrorCode(String errorcode) {
        //TODO谷歌返回的错误码要找到对应的错误提示信息
        if (errorcode.equals("0")) {
            return true;
        } else if (errorcode.equals("10122")) {//google play signature error
            LogUtil.LogE(TAG + "checkGooglePayErrorCode error:googlePlay signature error");
            return true;

        } else if (errorcode.equals("10123")) {//google play server no reply error
            LogUtil.LogE(TAG + "checkGooglePayErrorCode error:googlePlay server no reply error");
            return false;

        } else if (errorcode.equals("10124")) {//google play  payload invalid error
            LogUtil.LogE(TAG + "checkGooglePayErrorCode error:googlePlay payload invalid error");
            return true;

        } else if (errorcode.equals("10125")) {//google play procedure error
            LogUtil.LogE(TAG + "checkGooglePayErrorCode error:googlePlay procedure error");
            return true;

        } else if (errorcode.equals("10126")) { //google play failed already exist error
            LogUtil.LogE(TAG + "checkGooglePayErrorCode error:googlePlay failed already exist error");
            return true;

        } else if (errorcode.equals("10139")) { //google play packageName error
            LogUtil.LogE(TAG + "checkGooglePayErrorCode error:googlePlay packageName error");
            return true;

        } else if (errorcode.equals("10140")) { //google play parse data error
            LogUtil.LogE(TAG + "checkGooglePayErrorCode error:googlePlay parse data error");
            return true;

        } else if (errorcode.equals("10141")) { //google play product already consume error
            LogUtil.LogE(TAG + "checkGooglePayErrorCode error:googlePlay product already consume error");
            return true;

        }


        return true;
    }

    /**
     * Maps codes 2, 3, 4, 5, 7 and 8 to localized strings; any other code returns null, so callers
     * must handle a null tip.
     */
    public String getErrorHelpTips(int errorcode) {
        LogUtil.LogE(TAG + "getErrorHelpTips error:" + errorcode);
        String tipsString = null;
        switch (errorcode) {

            case 2: //服务器不可用提示语
                tipsString = FennoLorSDK.getResourceString("googlepay_service_unavailable");
                break;
            case 3: //billing不可用提示语
                tipsString = FennoLorSDK.getResourceString("googlepay_billing_unavailable");
                break;
            case 4: //商品不可用提示语
                tipsString = FennoLorSDK.getResourceString("googlepay_item_unavailable");
                break;
            case 5: //开发者错误提示语
                tipsString = FennoLorSDK.getResourceString("googlepay_developer_error");
                break;
            case 7: //商品已经拥有提示语
                tipsString = FennoLorSDK.getResourceString("googlepay_already_owned");
                break;
            case 8: //商品未拥有提示语
                tipsString = FennoLorSDK.getResourceString("googlepay_not_owned");
                break;
        }
        return tipsString;
    }


}
