/*
 * doInBackground sends an HTTP GET and records the outcome in the inherited stateCode and
 * resultStr instead of a return value, always returning null. The URL is the bare url when
 * httpParams is empty, otherwise url plus "?" and the formatParams query string. On success
 * stateCode is empty and resultStr holds the body. An unreadable body stores eNetworkError, and
 * exceptions store eNetworkTimeout.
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
 * @Description http Get
 */
public class HttpGetAsync extends HttpBaseAsync {

    /**
     * @param url             url
     * @param params          request params
     * @param httpResponseListener httpResponse
     */
    protected HttpGetAsync(String url, Hashtable<String, String> params, HttpResponseListener httpResponseListener) {
        super(url, params, httpResponseListener);
    }

    @Override
    protected Object doInBackground(Object... params) {
        HttpGet httpGet = null;
        try {
            String requestStr = "";
            if (httpParams.isEmpty()) {
                requestStr = url;
            } else {
                requestStr = url + "?" + formatParams();
            }

            httpGet = new HttpGet(requestStr);
            // The Host header is overridden with HttpConstant.getZlSvrHost() rather than taken
            // from the URL's host.
            httpGet.setHeader("Host", HttpConstant.getZlSvrHost());
            HttpClient client = getHttpClient();

            HttpResponse response = client.execute(httpGet);
            StringBuffer strBuf = new StringBuffer("");
            if (getResponse(response, strBuf)) {
                stateCode = "";
                resultStr = strBuf.toString();
            } else {
                // Aborting releases the connection when the body could not be read; resultStr is
                // left as it was.
                httpGet.abort();
                stateCode = eNetworkError;
            }

        } catch (ConnectTimeoutException e) {
            httpGet.abort();
            LogUtil.LogD("HttpGetClassTimeoutException url=" + url + ",params=" + params);
            LogUtil.LogE("HttpGetClass", e);
            stateCode = eNetworkTimeout;
        } catch (Exception e) {
            if (httpGet != null) {
                httpGet.abort();
            }
            LogUtil.LogD("HttpGetClassException url=" + url + ",params=" + params);
            LogUtil.LogE("HttpGetClass", e);
            stateCode = eNetworkTimeout;
            resultStr = "";
        }
        return null;
    }

    /**
     * @return 将请求参数格式化为string
     * @throws UnsupportedEncodingException
     */
    private String formatParams() throws UnsupportedEncodingException {
        // This guard also keeps deleteCharAt below from being called with index -1 on an empty
        // buffer.
        if (httpParams.isEmpty()) {
            return "";
        }

        StringBuffer sb = new StringBuffer("");
        for (Map.Entry<String, String> entry : httpParams.entrySet()) {
            // Keys are appended raw and values URL-encoded, e.g. {q="a b", n=null} yields q=a+b&n=
            // in Hashtable iteration order, with the trailing & removed below.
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
