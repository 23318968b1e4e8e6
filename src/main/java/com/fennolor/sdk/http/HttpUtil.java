/*
 * Static entry points that check arguments and start HTTP requests. A null url, params or listener
 * rejects the call: a non-null listener gets onError with a TAG-prefixed message, and the problem
 * is logged. httpPost and httpGet run HttpPostClass or HttpGetClass on a new Thread, so listener
 * callbacks arrive on that thread. The async variants execute an HttpsUrlConnectPostAsync or
 * HttpsUrlConnectGetAsync task, and all except httpGetAsync first require the caller to be on the
 * main thread.
 */
package com.fennolor.sdk.http;

import android.os.Looper;

import com.fennolor.sdk.util.LogUtil;

import java.util.Hashtable;

/**
 * @Description http 请求工具类
 */
public class HttpUtil {
	private final static String TAG = HttpUtil.class.getSimpleName();
	
	/**
	 * @param url              请求路径（包含https和http）
	 * @param params           传输参数，目前只支持String和
	 * @param httpResponseListener 返回当前url对应处理
	 */
	public static void httpPost(String url, Hashtable<String, String> params, HttpResponseListener httpResponseListener) {
		// An empty Hashtable passes this check because only null arguments are rejected, so a GET
		// with no params requests the bare url.
		if (url != null && params != null && httpResponseListener != null) {
			// Each call starts a fresh, unpooled thread that ends when the request finishes.
			Thread httpPostClass = new Thread(new HttpPostClass(url, params, httpResponseListener));
			httpPostClass.start();
		} else {
			if (httpResponseListener != null) {
				httpResponseListener.onError(TAG + " httpPost url or params or onResponse is null !");
			}
			LogUtil.LogE(TAG + " httpPost url or params is null !");
		}
	}
	
	/**
	 * @param url              请求路径（包含https和http）
	 * @param params           传输参数，目前只支持String和
	 * @param httpResponseListener 返回当前url对应处理
	 */
	public static void httpGet(String url, Hashtable<String, String> params, HttpResponseListener httpResponseListener) {
		if (url != null && params != null && httpResponseListener != null) {
			Thread httpGetClass = new Thread(new HttpGetClass(url, params, httpResponseListener));
			httpGetClass.start();
		} else {
			if (httpResponseListener != null) {
				httpResponseListener.onError(TAG + " httpGet url or params or onResponse is null !");
			}
			LogUtil.LogE(TAG + " httpGet url or params is null !");
		}
	}
	
	/**
	 * @param url              请求路径（包含https和http）
	 * @param params           传输参数，目前只支持String和
	 * @param httpResponseListener 返回当前url对应处理
	 */
	public static void httpPostAsync(String url, Hashtable<String, String> params, HttpResponseListener httpResponseListener) {
		if (url != null && params != null && httpResponseListener != null) {
			// 检测是否是主线程
			if (Looper.myLooper() != Looper.getMainLooper()) {
				try {
					// Throwing and catching at once records the caller's stack trace in the log,
					// and nothing propagates to the caller.
					throw new Exception("must run in ui thread");
				} catch (Exception e) {
					LogUtil.LogE("httpPostAsync call error", e);
				}
			} else {
				HttpsUrlConnectPostAsync httpPostAsync = new HttpsUrlConnectPostAsync(url, params, httpResponseListener);
				httpPostAsync.execute();
			}
		} else {
			if (httpResponseListener != null) {
				httpResponseListener.onError(TAG + " httpPost url or params or onResponse is null !");
			}
			LogUtil.LogE(TAG + " httpPost url or params is null !");
		}
	}
	
	/**
	 * @param url              请求路径（包含https和http）
	 * @param params           传输参数，目前只支持String和
	 * @param httpResponseListener 返回当前url对应处理
	 */
	public static void httpGetAsync(String url, Hashtable<String, String> params, HttpResponseListener httpResponseListener) {
		
		if (url != null && params != null && httpResponseListener != null) {
			// Unlike the other async entry points, this one has no main-thread check and executes
			// the task from any thread.
			HttpsUrlConnectGetAsync task = new HttpsUrlConnectGetAsync(url, params, httpResponseListener);
			task.execute();
		} else {
			if (httpResponseListener != null) {
				httpResponseListener.onError(TAG + " httpGet url or params or onResponse is null !");
			}
			LogUtil.LogE(TAG + " httpGet url or params is null !");
		}
	}
	
	/**
	 * @param url              请求路径（包含https和http）
	 * @param params           传输参数，目前只支持String和
	 * @param httpResponseListener 返回当前url对应处理
	 */
	public static void httpsUrlConnectPostAsync(String url, Hashtable<String, String> params, HttpResponseListener httpResponseListener) {
		// Same steps and task type as httpPostAsync, including the main-thread requirement.
		if (url != null && params != null && httpResponseListener != null) {
			// 检测是否是主线程
			if (Looper.myLooper() != Looper.getMainLooper()) {
				try {
					throw new Exception("must run in ui thread");
				} catch (Exception e) {
					LogUtil.LogE("httpPostAsync call error", e);
				}
			} else {
				HttpsUrlConnectPostAsync httpPostAsync = new HttpsUrlConnectPostAsync(url, params, httpResponseListener);
				httpPostAsync.execute();
			}
		} else {
			if (httpResponseListener != null) {
				httpResponseListener.onError(TAG + " httpPost url or params or onResponse is null !");
			}
			LogUtil.LogE(TAG + " httpPost url or params is null !");
		}
	}
	
	/**
	 * @param url              请求路径（包含https和http）
	 * @param params           传输参数，目前只支持String和
	 * @param httpResponseListener 返回当前url对应处理
	 */
	public static void httpsUrlConnectGetAsync(String url, Hashtable<String, String> params, HttpResponseListener httpResponseListener) {
		
		// Same task type as httpGetAsync, but here an off-main-thread caller is rejected with only
		// a log entry.
		if (url != null && params != null && httpResponseListener != null) {
			// 检测是否是主线程
			if (Looper.myLooper() != Looper.getMainLooper()) {
				try {
					throw new Exception("must run in ui thread");
				} catch (Exception e) {
					LogUtil.LogE("httpPostAsync call error", e);
				}
			} else {
				HttpsUrlConnectGetAsync httpsUrlConnectGetClass = new HttpsUrlConnectGetAsync(url, params, httpResponseListener);
				httpsUrlConnectGetClass.execute();
			}
		} else {
			if (httpResponseListener != null) {
				httpResponseListener.onError(TAG + " httpGet url or params or onResponse is null !");
			}
			LogUtil.LogE(TAG + " httpGet url or params is null !");
		}
	}
	
}
