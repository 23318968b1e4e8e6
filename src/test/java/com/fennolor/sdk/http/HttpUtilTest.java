/*
 * Tests that each of HttpUtil's four ways of sending (post and get, each blocking or async)
 * returns the server's body or an error name to a listener. Before each test a stub AccountServer
 * starts on a free port, and HttpConstant is set up with its app id, key, URL and host; after each
 * test the server stops. The shared listener records each body, or "error " plus the error value,
 * in one list that the tests poll with idleUntil.
 */
package com.fennolor.sdk.http;

import static com.fennolor.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fennolor.SdkTestRunner;
import com.fennolor.sdk.constant.HttpConstant;
import com.fennolor.sdk.util.StringUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

import stubserver.AccountServer;

@RunWith(SdkTestRunner.class)
public class HttpUtilTest {
    private AccountServer server;
    /**
     * Synchronized so that the listener's adds and the test's reads stay consistent whichever
     * thread the listener runs on.
     */
    private final List<String> answers = Collections.synchronizedList(new ArrayList<String>());
    private final HttpResponseListener listener = new HttpResponseListener() {
        @Override
        public void onResponse(String value) {
            answers.add(value);
        }

        @Override
        public void onError(String value) {
            answers.add("error " + value);
        }
    };

    @Before
    public void start() throws Exception {
        // Port 0 lets the system pick a free port, so parallel or repeated runs don't clash.
        server = AccountServer.start(0);
        Hashtable<String, String> cpInfo = StringUtil.ofTable("zl_appId", server.appId(), "app_key", server.appKey());
        HttpConstant.init(cpInfo, new ArrayList<String>(Arrays.asList(server.url())),
                new ArrayList<String>(Arrays.asList(AccountServer.HOST)));
    }

    @After
    public void stop() {
        server.stop();
    }

    private Hashtable<String, String> appParams() {
        return StringUtil.ofTable("appid", server.appId(), "appkey", server.appKey());
    }

    @Test
    public void everyWayOfSendingGetsTheServersBody() {
        HttpUtil.httpPost(server.url() + "/api/get_thirdplat_hide", appParams(), listener);
        HttpUtil.httpGet(server.url() + "/api/sig", appParams(), listener);
        HttpUtil.httpPostAsync(server.url() + "/api/get_thirdplat_hide", appParams(), listener);
        HttpUtil.httpGetAsync(server.url() + "/api/sig", appParams(), listener);
        // The order in which the async replies arrive is not fixed, so the loop below counts the
        // kinds of reply instead of checking them by position.
        idleUntil(() -> answers.size() == 4);
        int hidden = 0, signatures = 0;
        for (String answer : answers) {
            assertTrue(answer, answer.contains("\"retcode\":\"0\""));
            hidden += answer.contains("thirdplats") ? 1 : 0;
            signatures += answer.contains("\"sig\"") ? 1 : 0;
        }
        assertEquals(2, hidden);
        assertEquals(2, signatures);
    }

    @Test
    public void aDeadServerReachesOnErrorWithTheMessageName() throws Exception {
        String dead;
        // The port is bound and then closed by try-with-resources, so the URL names a local port
        // that no server listens on.
        try (ServerSocket socket = new ServerSocket(0)) {
            dead = "https://localhost:" + socket.getLocalPort();
        }
        HttpUtil.httpPost(dead + "/api/sig", appParams(), listener);
        // Waiting between the two sends fixes the order of the two errors in the list.
        idleUntil(() -> answers.size() == 1);
        HttpUtil.httpPostAsync(dead + "/api/sig", appParams(), listener);
        idleUntil(() -> answers.size() == 2);
        // The blocking post reports info_msg_network_exception and the async post reports
        // info_msg_network_timeout for the same dead URL.
        assertEquals("[error info_msg_network_exception, error info_msg_network_timeout]", answers.toString());
    }

    @Test
    public void anAsyncPostOffTheMainThreadIsDropped() throws Exception {
        Thread worker = new Thread(() -> HttpUtil.httpPostAsync(server.url() + "/api/sig", appParams(), listener));
        worker.start();
        // Joining makes sure the worker's post has been attempted before the async get is sent.
        worker.join();
        HttpUtil.httpGetAsync(server.url() + "/api/sig", appParams(), listener);
        idleUntil(() -> answers.size() == 1);
        // The extra 300 ms gives a late reply to the worker's post time to show up, so a size of 1
        // proves it was dropped.
        Thread.sleep(300);
        assertEquals(1, answers.size());
    }
}
