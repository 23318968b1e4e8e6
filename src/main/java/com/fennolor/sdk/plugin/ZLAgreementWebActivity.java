/*
 * Shows the SDK agreement page in a WebView. onCreate looks up a layout named with
 * FennoLorSDK.getLayoutPostfix() appended, registers the screen with FennoLorSDK, wires both
 * buttons to close it, and loads HttpConstant.getAgreementUrl() with caching off and JavaScript
 * on. MyWebViewClient shows a loading dialog at each page start and closes it when the page
 * finishes or after a 15-second timer. It also turns an SSL error into an error dialog whose
 * callback closes the screen. MyWebChromeClient answers JavaScript alert and confirm with native
 * dialogs, and page script reaches ObjectForJS under the name "agreement".
 */
package com.fennolor.sdk.plugin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.fennolor.sdk.constant.HttpConstant;
import com.fennolor.sdk.http.ZLCallbackListener;
import com.fennolor.sdk.util.LogUtil;

import java.net.URLDecoder;

public class ZLAgreementWebActivity extends Activity{
	/**
	 * Set only when the layout is found; if onCreate finishes early it stays null.
	 */
	private WebView mWebview;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int layout_id = FennoLorSDK.getResourceId("sdk_agreement_webview"+FennoLorSDK.getLayoutPostfix(), "layout");
		// A non-positive id means the layout resource was not found, so the screen finishes
		// without setting any content.
		if(layout_id <= 0)
		{
			finish();
		}else {
			super.setContentView(layout_id);
			// Registering lets FennoLorSDK.finishActivity and clearActivitys close this screen
			// later.
			FennoLorSDK.addActivity(this);
			FennoLorSDK.setActivityScreenOrientation(this);
			Button button_return = (Button) findViewById(FennoLorSDK.getResourceId("button_return"));
			button_return.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Both buttons take the same action, closing this screen by class through
					// FennoLorSDK.
					FennoLorSDK.finishActivity(ZLAgreementWebActivity.class);
				}
			});
			Button button_close = (Button) findViewById(FennoLorSDK.getResourceId("button_close"));
			button_close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					FennoLorSDK.finishActivity(ZLAgreementWebActivity.class);
				}
			});
			mWebview = (WebView) findViewById(FennoLorSDK.getResourceId("webview_sdk_agreement"));
			// Caching is turned off and the existing cache cleared, so each opening fetches the
			// agreement again.
			mWebview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			mWebview.clearCache(true);
			mWebview.setWebViewClient(new MyWebViewClient());
			mWebview.setWebChromeClient(new MyWebChromeClient());
			mWebview.getSettings().setJavaScriptEnabled(true);
			// JavaScript on the page calls agreement.close(), which goes to
			// FennoLorSDK.clearActivitys rather than finishing only this screen.
			mWebview.addJavascriptInterface(new ObjectForJS(), "agreement");
			mWebview.loadUrl(HttpConstant.getAgreementUrl(), null);
			LogUtil.LogE("ZLAgreementWebActivity start!");
		}
	}
	private class ObjectForJS
	{
		/**
		 * The annotation is what exposes close() to page script on current Android versions.
		 */
		@JavascriptInterface
		public void close()
		{
			LogUtil.LogE("ZLPayWebActivity    close web pay!");
			FennoLorSDK.clearActivitys();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back goes through FennoLorSDK.finishActivity instead of the default handling, while all
		// other keys keep the default.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			FennoLorSDK.finishActivity(this);
			// After finishing, false reports the back key as not consumed.
			return false;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		FennoLorSDK.dismiss();
	}
	private class MyWebChromeClient extends WebChromeClient
	{
		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result)
		{

			AlertDialog.Builder builder = new AlertDialog.Builder(ZLAgreementWebActivity.this);
			builder.setMessage(message).setPositiveButton(FennoLorSDK.getResourceString("plugin_tip_sure"), null);
			builder.create().show();
			// The alert is confirmed at once, so the page's alert() returns without waiting for
			// the user; the native dialog only displays the text.
			result.confirm();
			return true;
		}
		@Override
		public boolean onJsConfirm(WebView view, String url, String message, final JsResult result)
		{
			// The two buttons settle the result, and back or an outside tap cancels it, so the
			// page's confirm() is always answered.
			AlertDialog.Builder builder = new AlertDialog.Builder(ZLAgreementWebActivity.this);
			builder.setMessage(message).setPositiveButton(FennoLorSDK.getResourceString("plugin_tip_sure"), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					result.confirm();
				}
			}).setNegativeButton(FennoLorSDK.getResourceString("plugin_tip_cancel"), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					result.cancel();
				}
			}).setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				public void onCancel(DialogInterface dialog)
				{
					result.cancel();
				}
			});
			builder.create().show();
			return true;
		}
	}

	private class MyWebViewClient extends WebViewClient
	{
		/**
		 * True from a page start until it finishes or hits an SSL error; the timer acts only while
		 * it is true.
		 */
		private boolean loadingflag = true;
		private  Handler mHander;
		private Runnable mTimer;
		@Override
		public void onPageFinished(WebView view, String url)
		{
			super.onPageFinished(view, url);
			dismissProgressDialog();
			loadingflag = false;
		}

		@Override
		public void onPageStarted(WebView view, String url,Bitmap favicon)
		{
			super.onPageStarted(view, url, favicon);
			LogUtil.LogD("ZLAgreementWebActivity"+url);
			showProgressDialog();
			loadingflag = true;
			// Each page start makes its own Handler and posts its own timer; for example, if the
			// page finishes at 3 seconds, the flag is false by 15 seconds and the timer does
			// nothing.
			mHander = new Handler();
			// Close the loading dialog if the page is still loading after 15 seconds
			mTimer = new Runnable() {
				@Override
				public void run() {
					if(loadingflag == true) {
						if(mHander != null) {
							mHander.removeCallbacks(mTimer);
							mHander = null;
						}
						if(mTimer != null) {
							mTimer = null;
						}
						FennoLorSDK.closeDailog();
					}
				}
			};
			mHander.postDelayed(mTimer, 15000);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error){
			loadingflag = false;
			// cancel() stops the load rather than proceeding past the bad certificate, and the
			// cleared flag keeps the timer from acting.
			handler.cancel();
			FennoLorSDK.showDailogError(ZLAgreementWebActivity.this,FennoLorSDK.getResourceString("error_ssl_certificate"),"",new ZLCallbackListener() {

				@Override
				public void onResponse(int type, String arg0) {
					// The screen closes once the error dialog reports back, whatever type it
					// passes.
					FennoLorSDK.finishActivity(ZLAgreementWebActivity.this);
				}
			});
		}

		/**
		 * For a URL containing "order/ret.do", the decoded query is split into pairs; for
		 * "order/ret.do?a=1&code=5" the pairs are "a=1" and "code=5", and the loop parses 5 from
		 * the first pair containing "code=".
		 */
		public boolean urlIntercept(WebView view, String url)
		{
			boolean ret = false;
			if (url.contains("order/ret.do"))
			{
				try
				{
					String decodeUrl = URLDecoder.decode(url);
					String params = decodeUrl.substring(decodeUrl.indexOf("?") + 1);
					// split takes a regular expression, so the ampersand is escaped.
					String[] keys = params.split("\\&");

					if (keys != null && keys.length > 0)
					{
						for(String key : keys)
						{
							if (key.contains("code="))
							{
								int errorCode = Integer.parseInt(key.substring(key.indexOf("=") + 1));
								break;
							}
						}
					}

				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				// Loading is stopped and true returned for every matching URL, even if decoding or
				// parsing threw.
				view.stopLoading();
				ret = true;
			}
			return ret;
		}
	}
	private void showProgressDialog()
	{
		// The same SDK loading dialog that the timer and onPageFinished close through closeDailog.
		FennoLorSDK.showDailogLoading(ZLAgreementWebActivity.this, FennoLorSDK.getResourceMsg("info_msg_paying"));
	}

	private void dismissProgressDialog()
	{
		FennoLorSDK.closeDailog();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		// When this callback runs, the activity is not recreated, and nothing here reloads the
		// layout.
		super.onConfigurationChanged(newConfig);
	}

}
