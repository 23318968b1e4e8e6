package com.fennolor.sdk.http;

/**
 * Answer of one HTTP request: the body, or the name of the error message resource.
 */
public interface HttpResponseListener {
	void onResponse(String value);

	void onError(String value);
}
