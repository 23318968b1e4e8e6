package com.fennolor.sdk.http;

import java.net.HttpURLConnection;
import java.util.Hashtable;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;

/**
 * A request run on its own thread with Apache HttpClient; the subclass sends it and answers
 * onResponse.
 */
public abstract class HttpBaseClass implements Runnable {
	protected String url;
	protected Hashtable<String, String> params;
	protected HttpResponseListener onResponse;

	protected HttpBaseClass(String url, Hashtable<String, String> params, HttpResponseListener onResponse) {
		this.url = url;
		this.params = new Hashtable<String, String>(params);
		this.onResponse = onResponse;
	}

	/**
	 * Connect and read each wait at most 6 seconds, as the HttpsURLConnection requests do, and
	 * HTTPS uses the same socket factory and host check.
	 */
	protected static HttpClient getHttpClient() {
		RequestConfig config = RequestConfig.custom().setConnectTimeout(6000).setSocketTimeout(6000).build();
		return HttpClientBuilder.create().setDefaultRequestConfig(config)
				.setSSLSocketFactory(new SSLConnectionSocketFactory(ZLSSLSocketUtil.getDefaultSslSocketFactory(),
						ZLSSLSocketUtil.getDefaultHostnameVerifier()))
				.build();
	}

	/**
	 * Appends the body to strBuf; false, with nothing read, when the status is not 200.
	 */
	protected static boolean getResponse(HttpResponse response, StringBuffer strBuf) throws java.io.IOException {
		if (response.getStatusLine().getStatusCode() != HttpURLConnection.HTTP_OK) {
			return false;
		}
		strBuf.append(EntityUtils.toString(response.getEntity(), "UTF-8"));
		return true;
	}
}
