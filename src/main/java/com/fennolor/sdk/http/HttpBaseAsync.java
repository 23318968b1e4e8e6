package com.fennolor.sdk.http;

import java.util.Hashtable;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;

/**
 * An AsyncTask request sent with Apache HttpClient; the result reaches the listener as in
 * HttpsUrlConnectBaseAsync.
 */
public abstract class HttpBaseAsync extends HttpsUrlConnectBaseAsync {

	protected HttpBaseAsync(String url, Hashtable<String, String> params, HttpResponseListener httpResponseListener) {
		super(url, params, httpResponseListener);
	}

	protected HttpClient getHttpClient() {
		return HttpBaseClass.getHttpClient();
	}

	protected boolean getResponse(HttpResponse response, StringBuffer strBuf) throws java.io.IOException {
		return HttpBaseClass.getResponse(response, strBuf);
	}
}
