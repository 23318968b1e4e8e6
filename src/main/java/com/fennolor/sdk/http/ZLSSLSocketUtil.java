package com.fennolor.sdk.http;

import com.fennolor.sdk.constant.HttpConstant;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.conn.ssl.DefaultHostnameVerifier;

/**
 * TLS settings of the SDK's requests: the platform's default trust, and the server certificate
 * checked against the account server's host name, since the URL may name an address while the
 * name rides in the Host header.
 */
public class ZLSSLSocketUtil {
	private static final DefaultHostnameVerifier HOST_CHECKER = new DefaultHostnameVerifier();

	public static HostnameVerifier getDefaultHostnameVerifier() {
		return new HostnameVerifier() {
			@Override
			public boolean verify(String hostname, SSLSession session) {
				return HOST_CHECKER.verify(HttpConstant.getZlSvrHost(), session);
			}
		};
	}

	public static SSLSocketFactory getDefaultSslSocketFactory() {
		return HttpsURLConnection.getDefaultSSLSocketFactory();
	}
}
