/*
 * Abstract AsyncTask base that holds the url, a private copy of the params, and the outcome fields
 * stateCode and resultStr. getResponse reads a response stream into a buffer. onPostExecute, on
 * the UI thread, reports resultStr through onResponse when stateCode is empty and
 * onError(stateCode) otherwise, then clears the connection field and cancels the task.
 */
package com.fennolor.sdk.http;

import android.os.AsyncTask;

import com.fennolor.sdk.util.LogUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

import javax.net.ssl.HttpsURLConnection;

public abstract class HttpsUrlConnectBaseAsync extends AsyncTask {
    protected static final String eNetworkError = "info_msg_network_exception";
    protected static final String eNetworkTimeout = "info_msg_network_timeout";
    private final static String TAG = HttpsUrlConnectBaseAsync.class.getSimpleName();
    protected String url;
    protected Hashtable<String, String> httpParams;
    protected HttpResponseListener onResponse;
    protected HttpsURLConnection httpsURLConnection = null;
    /**
     * An empty stateCode means success; any other value is passed to onError unchanged.
     */
    protected String stateCode = "";
    protected String resultStr = "";
    

    protected HttpsUrlConnectBaseAsync(String url, Hashtable<String, String> params, HttpResponseListener httpResponseListener) {
        // params are copied into a new table, so later changes to the caller's table do not reach
        // the request; null becomes an empty table.
        this.httpParams = new Hashtable<String, String>();
        this.url = url;
        this.onResponse = httpResponseListener;

        if (params != null) {
            httpParams.putAll(params);
        }
    }

    /**
     * @return 从网络返回流中读取数据
     */
    protected boolean getResponse(InputStream in, StringBuffer strBuf) {
        boolean result = false;
        BufferedReader reader = null;

        try {
            if (in == null) {
                LogUtil.LogE(TAG + "getResponse inputStream is null ");
            } else {
                reader = new BufferedReader(new InputStreamReader(in));

                String line;
                // readLine strips line terminators, so a body with lines a and b arrives as ab.
                while ((line = reader.readLine()) != null) {
                    strBuf.append(line);
                }
                LogUtil.LogD(TAG + "Http Response = " + strBuf.toString());
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.LogD(TAG + "getResponse Exception=" + e.getMessage());
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {

                }
            }
        }
        return result;
    }

    protected void onStop() {
        this.cancel(true);
    }

    @Override
    protected void onPostExecute(Object obj) {
        super.onPostExecute(obj);
        try {
            if (stateCode.equals("")) {
                onResponse.onResponse(resultStr);
            } else {
                onResponse.onError(stateCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.LogD(TAG + "onResponse Exception=" + e.getMessage());
        }
        httpsURLConnection = null;
        onStop();
    }
}
