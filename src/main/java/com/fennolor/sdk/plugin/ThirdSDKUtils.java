/*
 * Static helpers connect the SDK to ZLThirdParty for login, logout and sharing. Each public entry
 * turns a platform name into a numeric type: qq 1001, wechat 1002, weibo 1003, facebook 1004,
 * googleplay 1005, vk 1006, and anything else 0, which is rejected. Each entry then checks
 * isInitted; if the platform is not yet initialised, it runs init and starts the action from the
 * init success callback, so an action never starts before initialisation, and an init failure is
 * only logged. A successful login posts a delayed signature check through
 * ThirdSDKGetSignCallbackListener. Sharing supports only facebook and vk, and a vk image share
 * downloads the image on a background thread.
 */
package com.fennolor.sdk.plugin;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import com.fennolor.sdk.util.AccountType;
import com.fennolor.sdk.util.LogUtil;
import com.fennolor.sharesdk.ZLThirdParty;
import com.fennolor.sharesdk.ZLThirdSDKFacebookShareInfo;
import com.fennolor.sharesdk.ZLThirdSDKInitCallBack;
import com.fennolor.sharesdk.ZLThirdSDKLoginCallback;
import com.fennolor.sharesdk.ZLThirdSDKLogoutCallback;
import com.fennolor.sharesdk.ZLThirdSDKShareCallback;
import com.fennolor.sharesdk.ZLThirdSDKVKShareInfo;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class ThirdSDKUtils {
    /**
     * Prefix for the logout log lines.
     */
    private static final String TAG = ThirdSDKUtils.class.getSimpleName();

    public static String BUNDLE_APPID = "bundle_appid";
    public static String BUNDLE_APPKEY = "bundle_appkey";

    // 第三方SDK的类型
    public static String PLATFORM_QQ = "qq";
    /**
     * These names are matched with equals in getPlatformType, isLoginWithCode and
     * isNotShowLoading; "zloong" matches none of the getPlatformType branches, so it maps to 0.
     */
    public static String PLATFORM_WX = "wechat";
    public static String PLATFORM_WB = "weibo";
    public static String PLATFORM_VK = "vk";
    public static String PLATFORM_FB = "facebook";
    public static String PLATFORM_GP = "googleplay";
    public static String PLATFORM_ZL = "zloong";


    /**
     * Prefix for init and login callback logs.
     */
    private static String TAG_HEAD = "ThirdSDKUtils "; // 日志提示头

    /**
     * Entry point for third-party login: resolves the platform type, initialises the platform if
     * needed, then hands off to doLoginImpl.
     */
    public static void thirdLogin(final Activity activity, final String platformname) {
        LogUtil.LogE("third Login " + platformname);
        final int platformtype = getPlatformType(platformname);
        LogUtil.LogE("third Login " + platformname + ", platform id:" + platformtype);
        // Type 0 means an unknown name; the call returns with only a log entry and no dialog.
        if (platformtype == 0) {
            LogUtil.LogE("type name error");
            return;
        }
        // Computed before the asynchronous init so the callback can capture it as a final local.
        final boolean isUseCode = isLoginWithCode(platformname);

        if (ZLThirdParty.getInstance().isInitted(platformtype)) {
            LogUtil.LogE(platformname + " has initted");
            doLoginImpl(activity, platformtype, platformname, isUseCode);
        } else {
            // Login starts only from onSuccess; onFailed just logs, so no dialog is shown or
            // closed on this path.
            ZLThirdParty.getInstance().init(activity, platformtype, new ZLThirdSDKInitCallBack() {
                @Override
                public void onSuccess(String msg) {
                    LogUtil.LogI(TAG_HEAD + msg);
                    doLoginImpl(activity, platformtype, platformname, isUseCode);
                }

                @Override
                public void onFailed(String msg) {
                    LogUtil.LogI(TAG_HEAD + msg);
                }
            });
        }
    }

    /**
     * Takes the numeric type directly, for example the value from getPlatformTypeWithUserType, and
     * follows the same init-then-act pattern as thirdLogin.
     */
    public static void thirdLogOut(final Activity activity, final int platformtype) {
        LogUtil.LogE(TAG + "third LogOut platform id:" + platformtype);
        if (platformtype == 0) {
            LogUtil.LogE("type name error");
            return;
        }

        if (ZLThirdParty.getInstance().isInitted(platformtype)) {
            LogUtil.LogE(TAG + platformtype + " has initted");
            doLogOutImpl(activity, platformtype);
        } else {
            ZLThirdParty.getInstance().init(activity, platformtype, new ZLThirdSDKInitCallBack() {
                @Override
                public void onSuccess(String msg) {
                    LogUtil.LogE(TAG + "init success " + msg);
                    doLogOutImpl(activity, platformtype);
                }

                @Override
                public void onFailed(String msg) {
                    LogUtil.LogE(TAG + "init fail " + msg);
                    LogUtil.LogI(TAG_HEAD + msg);
                }
            });
        }
    }

    /**
     * @param activity
     * @param shareParams 分享的参数，可能是图片、文字
     * @param platformname
     * @param shareType
     */
    public static void shareGameWithType(final Activity activity, final Map<String,String> shareParams ,String platformname, final int shareType) {
        // Same pattern as thirdLogin: reject type 0, then share at once or after a successful
        // init.
        final int platformtype = getPlatformType(platformname);
        if (platformtype == 0) {
            LogUtil.LogE("type name error");
            return;
        }
        if (ZLThirdParty.getInstance().isInitted(platformtype)) {
            doShareWithType(activity, shareParams ,platformtype, shareType);
        } else {
            ZLThirdParty.getInstance().init(activity, platformtype, new ZLThirdSDKInitCallBack() {
                @Override
                public void onSuccess(String msg) {
                    LogUtil.LogI(TAG_HEAD + msg);
                    doShareWithType(activity, shareParams, platformtype, shareType);
                }

                @Override
                public void onFailed(String msg) {
                    LogUtil.LogI(TAG_HEAD + msg);
                }
            });
        }
    }

    /**
     * Logout results are only logged; no SDK state is changed here.
     */
    private static void doLogOutImpl(final Activity activity, final int platformtype) {
        ZLThirdParty.getInstance().logout(activity, platformtype, new ZLThirdSDKLogoutCallback() {

            @Override
            public void onSuccess(String s) {
                LogUtil.LogE(TAG + "logout onSuccess platformtype:" + platformtype + " msg:" + s);
            }

            @Override
            public void onFailed(String msg) {
                LogUtil.LogE(TAG + "logout failed platformtype:" + platformtype);
            }
        });
    }

    /**
     * Starts the platform login; the callbacks either pass the credentials on to the signature
     * check or close the dialog and report failure or cancellation.
     */
    private static void doLoginImpl(final Activity activity, final int platformtype, final String platfrom_name, final boolean usecode){
        if(!isNotShowLoading(platfrom_name)){
        }
        ZLThirdParty.getInstance().login(activity, platformtype, new ZLThirdSDKLoginCallback() {
            @Override
            public void onSuccess(final String userid, final String token, String extra, String msg) {
                LogUtil.LogE("third login success");

                // new Handler() binds to the looper of the thread that runs onSuccess, so that
                // thread must have one; the signature check runs 100 ms later on it.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        // For wechat (usecode true), the returned token is passed as the code and
                        // the second argument is ""; other platforms pass userid and token, e.g.
                        // vk gives (activity, userid, token, "vk").
                        if(usecode){
                            FennoLorSDK.checkSignature(new ThirdSDKGetSignCallbackListener(activity, token, "", platfrom_name));
                        }else{
                            FennoLorSDK.checkSignature(new ThirdSDKGetSignCallbackListener(activity, userid, token, platfrom_name));
                        }
                    }
                }, 100);
            }

            @Override
            public void onFailed(String msg) {
                // Failure and cancellation both close the loading dialog before showing their own
                // resource message.
                FennoLorSDK.closeDailog();
                FennoLorSDK.showDailogError(activity, FennoLorSDK.getResourceString("error_msg_login_error"), " errorMsg: " + msg, null);
                LogUtil.LogI(TAG_HEAD + msg);
            }

            @Override
            public void onCancel() {
                FennoLorSDK.closeDailog();
                FennoLorSDK.showDailogError(activity, FennoLorSDK.getResourceString("error_msg_login_cancel"), "",  null);
                LogUtil.LogI(TAG_HEAD + "user cancel");
            }
        });
    }

    /**
     * 第三方分享
     * @param activity
     * @param platformtype   分享的第三方平台
     * @param shareType   分享类型
     */
    private static void doShareWithType(final Activity activity,Map<String,String> shareParams,final int platformtype, final  int shareType){
       // Dispatches on the codes from getPlatformType; any other type, e.g. googleplay's 1005,
       // only logs "platform error!".
       if(platformtype == 1004){ // facebook
           doShareAppToFacebook(activity,shareParams,shareType);
       }else if(platformtype == 1006){ // vk
           doShareAppToVK(activity,shareParams,shareType);
       }else{
           LogUtil.LogE("platform error!");
       }
    }

    /**
     * 分享应用到facebook 平台
     * @param activity
     * @param shareType
     */
    private static void doShareAppToFacebook(final Activity activity,final Map<String,String> shareParams,final int shareType){
        // All four keys are required; if any is missing the share is dropped without a log or
        // message.
        String imageUrl = shareParams.get("imageUrl");
        String title = shareParams.get("title");
        String description =  shareParams.get("description");
        String targetUrl = shareParams.get("targetUrl");

        if(imageUrl == null || title == null || description == null || targetUrl == null){
            return;
        }

        ZLThirdSDKFacebookShareInfo.Builder builder = new ZLThirdSDKFacebookShareInfo.Builder();
        ZLThirdSDKFacebookShareInfo shareInfo = builder
                .setActivityContent(activity)
                .setTitle(title)
                .setContentType(shareType)
                .setDescription(description)
                .setImageuri(imageUrl).setTargeturl(targetUrl)
                .create();
        // Share results are only logged.
        ZLThirdParty.getInstance().share(activity, shareInfo, new ZLThirdSDKShareCallback() {
            @Override
            public void onSuccess(String msg) {
                LogUtil.LogI("fb share img success:" + msg);
            }

            @Override
            public void onFailed(String msg) {
                LogUtil.LogE("fb share img failed:" + msg);
            }

            @Override
            public void onCancel() {
                LogUtil.LogI("fb share img canceled");
            }
        });
    }

    /**
     * 分享应用到vk 平台
     * @param activity
     * @param shareType
     */
    private static void doShareAppToVK(final Activity activity,final Map<String,String> shareParams,final  int shareType){
      final String imageUrl = shareParams.get("imageUrl");
      final String title = shareParams.get("title");
      final String description =  shareParams.get("description");
      final String targetUrl = shareParams.get("targetUrl");

      if(imageUrl == null || title == null || description == null || targetUrl == null){
        return;
      }

      // Image share (3000): the loading dialog is shown on the calling thread, and the download
      // runs on a new thread because Android forbids network I/O on the main thread.
      if(shareType == 3000){ // 图片分享：先下载图片
          FennoLorSDK.showDailogLoading(activity, FennoLorSDK.getResourceMsg("info_msg_loading"));
          new Thread(){
              @Override
              public void run(){

                  try{
                      Bitmap bitmap = null;

                      URL url ;
                      try{
                          url = new URL(imageUrl);
                          HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                          // Connect timeout is 10 000 ms.
                          conn.setConnectTimeout(10*1000);
                          conn.setRequestMethod("GET");
                          int code = conn.getResponseCode(); //200 OK，请求成功
                          InputStream inputStream;
                          // Only HTTP 200 is decoded; any other status leaves bitmap null, which
                          // is logged as "vk share type error" below.
                          if(code == HttpURLConnection.HTTP_OK){ //请求成功
                              inputStream = conn.getInputStream();
                              bitmap = BitmapFactory.decodeStream(inputStream);
                              inputStream.close();
                          }
                          conn.disconnect();

                          if(bitmap != null){
                              ZLThirdSDKVKShareInfo.Builder builder = new ZLThirdSDKVKShareInfo.Builder();
                              ZLThirdSDKVKShareInfo shareInfo = builder
                                      .setTitle(title)
                                      .setActivityContent(activity)
                                      .setDecription(description)
                                      .setImagepath(imageUrl)
                                      .setUrl(targetUrl)
                                      .setBitmap(bitmap)
                                      .create();
                              // share is called from the download thread, not the thread that
                              // started the share.
                              ZLThirdParty.getInstance().share(activity, shareInfo, new ZLThirdSDKShareCallback() {
                                  @Override
                                  public void onSuccess(String msg) {
                                      LogUtil.LogI("vk share img success:" + msg);
                                  }

                                  @Override
                                  public void onFailed(String msg) {
                                      LogUtil.LogE("vk share img failed:" + msg);
                                  }

                                  @Override
                                  public void onCancel() {
                                      LogUtil.LogI("vk share img canceled");
                                  }
                              });
                          }else{
                              LogUtil.LogE("vk share type error");
                          }
                      }catch (Exception ex){
                          ex.printStackTrace();
                          // This return is inside the outer try, so the finally below still closes
                          // the dialog; the dialog is closed on every path out of the thread.
                          return;
                      }
                  }finally {
                      // Runs on the worker thread.
                      FennoLorSDK.closeDailog();
                  }
              }
          }.start();
      }else if(shareType == 3002){ // 链接分享
          // Link share (3002) needs no download: the image URL is passed as a path and no bitmap
          // is set.
          ZLThirdSDKVKShareInfo.Builder builder = new ZLThirdSDKVKShareInfo.Builder();
          ZLThirdSDKVKShareInfo shareInfo = builder
                  .setTitle(title)
                  .setActivityContent(activity)
                  .setDecription(description)
                  .setImagepath(imageUrl)
                  .setUrl(targetUrl)
                  .create();
          ZLThirdParty.getInstance().share(activity, shareInfo, new ZLThirdSDKShareCallback() {
              @Override
              public void onSuccess(String msg) {
                  LogUtil.LogI("vk share img success:" + msg);
              }

              @Override
              public void onFailed(String msg) {
                  LogUtil.LogE("vk share img failed:" + msg);
              }

              @Override
              public void onCancel() {
                  LogUtil.LogI("vk share img canceled");
              }
          });
      }else{
        // Share types other than 3000 and 3002 are only logged.
        LogUtil.LogE("vk share type error");
      }
    }

    /**
     * Constants are the receivers of equals, so a null name falls through every check and returns
     * 0.
     */
    private static int getPlatformType(String platformname) {
        if (PLATFORM_QQ.equals(platformname)) {
            return 1001;
        }
        if (PLATFORM_WB.equals(platformname)) {
            return 1003;
        }
        if (PLATFORM_WX.equals(platformname)) {
            return 1002;
        }
        if (PLATFORM_FB.equals(platformname)) {
            return 1004;
        }
        if (PLATFORM_GP.equals(platformname)) {
            return 1005;
        }
        if ( PLATFORM_VK.equals(platformname)) {
            return 1006;
        }
        return 0;
    }

    /**
     *  根据用户类型转换成第三方平台类型
     * @param showtype
     * @return
     */
   public static int getPlatformTypeWithUserType(int showtype){
       // Show types 6, 7 and 8 map to facebook, googleplay and vk; every other show type returns
       // 0.
       if(AccountType.facebook_showtype == showtype){
           // The codes match those of getPlatformType, so the result can be passed to thirdLogOut,
           // which rejects 0.
           return 1004;
       }else if(AccountType.google_showtype == showtype){
           return 1005;
       }else if(AccountType.vk_showtype == showtype){
           return 1006;
       }
       return 0;
   }

    /**
     * 当前第三方平台传递的是Code还是token
     * @param platformname
     * @return  true使用code, false使用token
     */
    private static boolean isLoginWithCode(String platformname) {
        // Only wechat reports a code rather than a token; this decides the argument order given to
        // ThirdSDKGetSignCallbackListener.
        return PLATFORM_WX.equals(platformname);
    }

    /**
     * 第三方登录的时候 加载框显示或者隐藏
     * @param platformname
     * @return
     */
    private static boolean isNotShowLoading(String platformname){
        // True for vk and facebook, false for every other name, including null.
        if(PLATFORM_VK.equals(platformname)) { // VK状态不显示加载框
            return true;
        } else if(PLATFORM_FB.equals(platformname)){
            return true;
        }
        return false;
    }

    /**
     * 在SDK初始化的时候初始化相应的第三方SDK资源。
     **/
    public static void initThirdSDK(Activity activity, String platformname) {
        // Results are only logged; if init succeeds here, a later thirdLogin that sees isInitted
        // true goes straight to doLoginImpl.
        int platformtype = getPlatformType(platformname);
        ZLThirdParty.getInstance().init(activity, platformtype, new ZLThirdSDKInitCallBack() {
            @Override
            public void onSuccess(String msg) {
                LogUtil.LogI(TAG_HEAD + msg);
            }

            @Override
            public void onFailed(String msg) {
                LogUtil.LogI(TAG_HEAD + msg);
            }
        });
    }
}
