/*
 * doInBackground sends an HTTP POST with the parameters as a UTF-8 URL-encoded form body and
 * stores the outcome in the inherited stateCode and resultStr, returning null. On success
 * stateCode is empty and resultStr holds the response text. An unreadable body or any exception
 * other than a connect timeout stores eNetworkError, and a connect timeout stores eNetworkTimeout.
 * Every failure path clears resultStr.
 */
package com.fennolor.sdk.http;

import com.fennolor.sdk.constant.HttpConstant;
import com.fennolor.sdk.util.LogUtil;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.message.BasicNameValuePair;

/**
 * @Description http Post
 */
public class HttpPostAsync extends HttpBaseAsync {

    /**
     * @param url    url
     * @param params request params
     */
    protected HttpPostAsync(String url, Hashtable<String, String> params, HttpResponseListener httpResponseListener) {
        super(url, params, httpResponseListener);
    }

    @Override
    protected Object doInBackground(Object... params) {
        HttpPost httpPost = null;
        try {
            List<NameValuePair> paramList = new ArrayList<NameValuePair>();
            for (Map.Entry<String, String> entry : httpParams.entrySet()) {
                String value = entry.getValue();
                // Null values become empty strings so every key is still sent, e.g. {name="a b",
                // tag=null} encodes to name=a+b&tag= in iteration order.
                if (value != null) {
                    paramList.add(new BasicNameValuePair(entry.getKey(), value));
                } else {
                    paramList.add(new BasicNameValuePair(entry.getKey(), ""));
                }
            }
            httpPost = new HttpPost(url);
            // The Host header is set from HttpConstant.getZlSvrHost() rather than derived from the
            // URL.
            httpPost.setHeader("Host", HttpConstant.getZlSvrHost());
            // UrlEncodedFormEntity percent-encodes names and values in UTF-8 and sets the
            // application/x-www-form-urlencoded content type.
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
                    paramList, "UTF-8");
            httpPost.setEntity(entity);
            HttpClient client = getHttpClient();

            HttpResponse response = client.execute(httpPost);
            StringBuffer strBuf = new StringBuffer("");
            if (getResponse(response, strBuf)) {
                stateCode = "";
                resultStr = strBuf.toString();
            } else {
                // Abort releases the connection whose body could not be read.
                httpPost.abort();
                stateCode = eNetworkError;
                resultStr = "";
            }

        } catch (ConnectTimeoutException e) {
            httpPost.abort();
            LogUtil.LogD("HttpPostClassTimeoutException url=" + url + ",params=" + params);
            LogUtil.LogE("HttpPostClass", e);
            stateCode = eNetworkTimeout;
            resultStr = "";
        } catch (Exception e) {
            if (httpPost != null) {
                httpPost.abort();
            }
            LogUtil.LogD("HttpPostClassException url=" + url + ",params=" + params);
            LogUtil.LogE("HttpPostClass", e);
            // Any other failure stores the network exception code, with an empty resultStr.
            stateCode = eNetworkError;
            resultStr = "";
        }
        return null;
    }
}
