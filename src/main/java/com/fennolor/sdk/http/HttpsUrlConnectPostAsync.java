/*
 * Sends an HTTPS POST in the background, putting the params into the request body as a
 * form-encoded string. The body is written and the stream closed before the response code is read.
 * The timeouts, ZLSSLSocketUtil TLS setup and stateCode/resultStr rules match the GET task. Unlike
 * GET, redirects are not followed, and no Host or Accept header is set.
 */
package com.fennolor.sdk.http;

import android.text.TextUtils;

import com.fennolor.sdk.util.LogUtil;

import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class HttpsUrlConnectPostAsync extends HttpsUrlConnectBaseAsync {
	private static final String TAG = HttpsUrlConnectPostAsync.class.getSimpleName();

	protected static String HTTPS_METHOD = "POST";

	protected HttpsUrlConnectPostAsync(String url,Hashtable<String, String> params, HttpResponseListener onResponse) {
		super(url, params, onResponse);

	}

	@Override
	protected Object doInBackground(Object[] request) {
		httpsURLConnection = null;
		try{
			URL postUrl = new URL(url);
			httpsURLConnection = (HttpsURLConnection) postUrl.openConnection();
		
			httpsURLConnection.setConnectTimeout(6000);
			httpsURLConnection.setReadTimeout(6000);

			httpsURLConnection.setRequestMethod("POST");
			// With redirects off, a 3xx reply is not followed and falls to the eNetworkError
			// branch.
			httpsURLConnection.setInstanceFollowRedirects(false);
			httpsURLConnection.setRequestProperty("Content-Type","application/x-www-form-urlencoded;charset=UTF-8");
			httpsURLConnection.setDoInput(true);
			// Output must be enabled before getOutputStream is called below.
			httpsURLConnection.setDoOutput(true);
			httpsURLConnection.setDefaultUseCaches(false);
			httpsURLConnection.setUseCaches(false);
			
			httpsURLConnection.setHostnameVerifier(ZLSSLSocketUtil.getDefaultHostnameVerifier());
			
			httpsURLConnection.setSSLSocketFactory(ZLSSLSocketUtil.getDefaultSslSocketFactory());
			
			JSONObject json = new JSONObject();
			for (Map.Entry<String, String> entry : httpParams.entrySet()) {
				String key = entry.getKey();
				String value = entry.getValue();
				if (key != null && !TextUtils.isEmpty(key)) {
					if (value == null) {
						value = "";
					}
					json.put(key, value);
				}
			}

			StringBuffer sb = new StringBuffer("");
			// Uses the same encoding as the GET query: values are UTF-8 form-encoded and keys are
			// left raw. For example, {a="x y", b=null} gives "a=x+y&b=".
			for (Map.Entry<String, String> entry : httpParams.entrySet()) {
				sb.append(entry.getKey()).append("=");
				String value = entry.getValue();
				if (value != null) {
					sb.append(URLEncoder.encode(value, "UTF-8")).append("&");
				} else {
					sb.append("").append("&");
				}
			}

			// With no params the buffer is empty and the body is sent empty.
			String newdata = sb.length() == 0 ? "" : sb.deleteCharAt(sb.length() - 1).toString();
			
			// writeBytes emits one byte per char, which fits the ASCII output URLEncoder gives for
			// values.
			DataOutputStream dos =new DataOutputStream(httpsURLConnection.getOutputStream());
			dos.writeBytes(newdata);
			dos.flush();
			// Closing the stream completes the body before the status is requested.
			dos.close();
			
			// getResponseCode sends the request if needed and reads the status line.
			if (httpsURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				StringBuffer stringBuffer = new StringBuffer("");
				if (getResponse(httpsURLConnection.getInputStream(), stringBuffer)) {
					stateCode = "";
					resultStr = stringBuffer.toString();
				} else {
					httpsURLConnection.disconnect();
					stateCode = eNetworkError;
				}
			} else if (httpsURLConnection.getResponseCode() == HttpURLConnection.HTTP_CLIENT_TIMEOUT
					|| httpsURLConnection.getResponseCode() == HttpURLConnection.HTTP_GATEWAY_TIMEOUT) {
				LogUtil.LogE(TAG + "HttpsUrlConnectPostAsync getResponseCode:"+httpsURLConnection.getResponseCode());
				httpsURLConnection.disconnect();
				stateCode = eNetworkTimeout;
			} else {
				LogUtil.LogE(TAG + "HttpsUrlConnectPostAsync getResponseCode:"+httpsURLConnection.getResponseCode());
				httpsURLConnection.disconnect();
				stateCode = eNetworkError;
			}

		}catch (Exception e) {
			if (httpsURLConnection != null) {
				httpsURLConnection.disconnect();
			}
			LogUtil.LogE(TAG + "HttpsUrlConnectPostAsyncException url="+ url+",params="+request);
			e.printStackTrace();
			// Every exception maps to eNetworkTimeout, whether it is a timeout or not.
			stateCode = eNetworkTimeout;
			resultStr = "";
		}
		return null;
	}
	
}
