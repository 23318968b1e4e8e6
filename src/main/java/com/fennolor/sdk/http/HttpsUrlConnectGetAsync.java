/*
 * Sends an HTTPS GET in the background, building the query string from httpParams. The connection
 * gets fixed 6-second timeouts, a Host header from HttpConstant, and the hostname verifier and
 * socket factory from ZLSSLSocketUtil. The outcome is not returned: it is left in the inherited
 * stateCode and resultStr fields. stateCode is empty on success, eNetworkTimeout for HTTP 408, 504
 * or any exception, and eNetworkError otherwise.
 */
package com.fennolor.sdk.http;

import com.fennolor.sdk.constant.HttpConstant;
import com.fennolor.sdk.util.LogUtil;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class HttpsUrlConnectGetAsync extends HttpsUrlConnectBaseAsync {
	private static final String TAG = HttpsUrlConnectGetAsync.class.getSimpleName();

	/**
	 * Static and non-final, so any assignment changes the request method for every instance of
	 * this class.
	 */
	protected static String HTTPS_METHOD = "GET";

	protected HttpsUrlConnectGetAsync(String url, Hashtable<String, String> params, HttpResponseListener onResponse) {
		super(url, params, onResponse);
	}
	
	
	/**
	 * Joins pairs as key=value&key=value in the map's iteration order, UTF-8 form-encoding only
	 * the values; keys go in raw. A null value writes just "key=". For example, {a="x y"} gives
	 * "a=x+y".
	 */
	private String formatParams() throws UnsupportedEncodingException {

		String retStr = "";
		if ( httpParams.isEmpty() ){
			return retStr;
		}else{
			StringBuffer sb = new StringBuffer("");
			for (Map.Entry<String, String> entry : httpParams.entrySet()) {
				sb.append(entry.getKey()).append("=");
				String value = entry.getValue();
				if (value != null) {
					sb.append(URLEncoder.encode(value, "UTF-8")).append("&");
				} else {
					sb.append("").append("&");
				}
			}

			// Every pair appends a trailing '&', so the last character is dropped; the empty check
			// above keeps this from running on an empty buffer.
			return sb.deleteCharAt(sb.length() - 1).toString();
		}
	}
	
	@Override
	protected Object doInBackground(Object[] request){
		httpsURLConnection = null;
		try{
			String urlFinal = "";
			// With no params the bare url is used, so no dangling '?' is added.
			if ( httpParams.isEmpty() ){
				urlFinal = url;
			}else{
				urlFinal = url + "?" + formatParams();
			}
			URL getUrl = new URL(urlFinal);
			httpsURLConnection = (HttpsURLConnection) getUrl.openConnection();
			// This sets a JVM-wide system property, which lets the restricted Host header below be
			// set; it stays in effect for the whole process.
			System.setProperty("sun.net.http.allowRestrictedHeaders", "true");
			// The Host header comes from HttpConstant.getZlSvrHost(), so it may differ from the
			// host in urlFinal.
			httpsURLConnection.setRequestProperty("Host", HttpConstant.getZlSvrHost());
			httpsURLConnection.setConnectTimeout(6000);
			httpsURLConnection.setReadTimeout(6000);
			
			httpsURLConnection.setRequestMethod(HTTPS_METHOD);
			httpsURLConnection.setRequestProperty("Accept", "application/json");
			httpsURLConnection.setRequestProperty("Charset", "utf-8");
			httpsURLConnection.setDoOutput(false);
			httpsURLConnection.setDoInput(true);
			
			httpsURLConnection.setDefaultUseCaches(false);
			httpsURLConnection.setUseCaches(false);
			
			httpsURLConnection.setHostnameVerifier(ZLSSLSocketUtil.getDefaultHostnameVerifier());
			
			httpsURLConnection.setSSLSocketFactory(ZLSSLSocketUtil.getDefaultSslSocketFactory());
			
			httpsURLConnection.connect();
			
			if (httpsURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				StringBuffer resultStrBuff = new StringBuffer("");
				// getResponse fills the buffer and returns false when reading fails; that case
				// counts as a network error even though the status was 200.
				if (getResponse(httpsURLConnection.getInputStream(), resultStrBuff)) {
					// An empty stateCode is the success marker.
					stateCode = "";
					resultStr = resultStrBuff.toString();
				} else {
					httpsURLConnection.disconnect();
					stateCode = eNetworkError;
				}
			} else if (httpsURLConnection.getResponseCode() == HttpURLConnection.HTTP_CLIENT_TIMEOUT
					|| httpsURLConnection.getResponseCode() == HttpURLConnection.HTTP_GATEWAY_TIMEOUT) {
				LogUtil.LogE(TAG + "HttpsUrlConnectGetAsync getResponseCode:"+httpsURLConnection.getResponseCode());
				httpsURLConnection.disconnect();
				stateCode = eNetworkTimeout;
			} else {
				LogUtil.LogE(TAG + "HttpsUrlConnectGetAsync getResponseCode:"+httpsURLConnection.getResponseCode());
				httpsURLConnection.disconnect();
				stateCode = eNetworkError;
			}
		}catch (Exception e) {
			if (httpsURLConnection != null) {
				httpsURLConnection.disconnect();
			}
			LogUtil.LogE(TAG + "HttpsUrlConnectGetAsyncException url="+ url+",params="+request);
			e.printStackTrace();
			stateCode = eNetworkTimeout;
			resultStr = "";
		}
		
		// The result lives only in stateCode and resultStr.
		return null;
	}
	
}
