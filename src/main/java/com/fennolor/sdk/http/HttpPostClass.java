/*
 * Runs an HTTP POST synchronously in run(), which HttpUtil.httpPost starts on a new Thread. The
 * parameters go as a UTF-8 form body, with null values sent as empty strings. The listener is
 * called on that worker thread: onResponse with the body text, or onError with
 * info_msg_network_timeout for a connect timeout and info_msg_network_exception for an unreadable
 * body or any other exception.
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
 * @Description http Post请求
 */
public class HttpPostClass extends HttpBaseClass {

    /**
     * @param url             url
     * @param params          request params
     * @param onResponse listener
     */
    public HttpPostClass(String url, Hashtable<String, String> params, HttpResponseListener onResponse) {
        super(url, params, onResponse);
    }

    @Override
    public void run() {
        HttpPost httpPost = null;
        try {
            List<NameValuePair> paramList = new ArrayList<NameValuePair>();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                String value = entry.getValue();
                if (value != null) {
                    paramList.add(new BasicNameValuePair(entry.getKey(), value));
                } else {
                    paramList.add(new BasicNameValuePair(entry.getKey(), ""));
                }
            }
            httpPost = new HttpPost(url);
            // The Host header comes from HttpConstant.getZlSvrHost(), independent of the URL's own
            // host.
            httpPost.setHeader("Host", HttpConstant.getZlSvrHost());
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
                    paramList, "UTF-8");
            httpPost.setEntity(entity);
            HttpClient client = getHttpClient();

            HttpResponse response = client.execute(httpPost);
            StringBuffer strBuf = new StringBuffer("");
            if (getResponse(response, strBuf)) {
                // If onResponse itself throws, the generic catch below aborts the request and
                // calls onError too, so a listener can receive both callbacks.
                onResponse.onResponse(strBuf.toString());
            } else {
                LogUtil.LogE("HttpPostClassgetResponse error !");
                // Aborting frees the connection whose response could not be read before onError is
                // sent.
                httpPost.abort();
                onResponse.onError("info_msg_network_exception");
            }

        } catch (ConnectTimeoutException e) {
            // Abort releases the connection before the timeout is reported.
            httpPost.abort();
            LogUtil.LogD("HttpPostClassTimeoutException url=" + url + ",params=" + params);
            LogUtil.LogE("HttpPostClass", e);
            onResponse.onError("info_msg_network_timeout");
        } catch (Exception e) {
            if (httpPost != null) {
                httpPost.abort();
            }
            LogUtil.LogD("HttpPostClassException url=" + url + ",params=" + params);
            LogUtil.LogE("HttpPostClass", e);
            onResponse.onError("info_msg_network_exception");
        }
    }
}
