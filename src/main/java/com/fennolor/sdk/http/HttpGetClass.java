/*
 * Runs an HTTP GET synchronously inside run(), which HttpUtil.httpGet starts on a new Thread, and
 * reports straight to the listener on that same thread. The query string comes from formatParams
 * and the Host header from HttpConstant.getZlSvrHost(). A readable body goes to onResponse. An
 * unreadable body or most exceptions go to onError with info_msg_network_exception, and a connect
 * timeout goes with info_msg_network_timeout.
 */
package com.fennolor.sdk.http;

import com.fennolor.sdk.constant.HttpConstant;
import com.fennolor.sdk.util.LogUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;

/**
 * @Description http Get请求
 */
public class HttpGetClass extends HttpBaseClass {

    /**
     * @param url             url
     * @param params          request params
     * @param onResponse listener
     */
    public HttpGetClass(String url, Hashtable<String, String> params, HttpResponseListener onResponse) {
        super(url, params, onResponse);
    }

    @Override
    public void run() {
        HttpGet httpGet = null;
        try {
            String requestStr = "";
            if (params.isEmpty()) {
                requestStr = url;
            } else {
                requestStr = url + "?" + formatParams();
            }

            httpGet = new HttpGet(requestStr);
            httpGet.setHeader("Host", HttpConstant.getZlSvrHost());
            HttpClient client = getHttpClient();

            HttpResponse response = client.execute(httpGet);
            StringBuffer strBuf = new StringBuffer("");
            if (getResponse(response, strBuf)) {
                // Listener callbacks run on the worker thread, so the listener must post any UI
                // work to the main thread. If onResponse throws, the generic catch handles it, so
                // onError then follows.
                onResponse.onResponse(strBuf.toString());
            } else {
                httpGet.abort();
                onResponse.onError("info_msg_network_exception");
            }

        } catch (ConnectTimeoutException e) {
            httpGet.abort();
            LogUtil.LogD("HttpGetClassTimeoutException url=" + url + ",params=" + params);
            LogUtil.LogE("HttpGetClass", e);
            onResponse.onError("info_msg_network_timeout");
        } catch (Exception e) {
            if (httpGet != null) {
                httpGet.abort();
            }
            LogUtil.LogD("HttpGetClassException url=" + url + ",params=" + params);
            LogUtil.LogE("HttpGetClass", e);
            onResponse.onError("info_msg_network_exception");
        }
    }

    /**
     * @return 将请求参数格式化为string
     * @throws UnsupportedEncodingException
     */
    private String formatParams() throws UnsupportedEncodingException {
        // Returning early keeps deleteCharAt from running on an empty buffer. For example,
        // {id="7", s="x&y"} gives id=7&s=x%26y, in Hashtable iteration order.
        if (params.isEmpty()) {
            return "";
        }

        StringBuffer sb = new StringBuffer("");
        for (Map.Entry<String, String> entry : params.entrySet()) {
            sb.append(entry.getKey()).append("=");

            String value = entry.getValue();
            if (value != null) {
                sb.append(URLEncoder.encode(value, "UTF-8")).append("&");
            } else {
                sb.append("").append("&");
            }
        }
        // 删除参数中最后一个&符号
        return sb.deleteCharAt(sb.length() - 1).toString();
    }
}
