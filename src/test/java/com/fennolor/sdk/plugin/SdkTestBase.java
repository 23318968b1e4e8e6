package com.fennolor.sdk.plugin;

import static com.fennolor.TestSupport.idleUntil;

import android.app.Activity;

import com.fennolor.SdkTestRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.AccountServer;

/**
 * A game activity and the account server stand-in, with the SDK's static state back at its start.
 */
@RunWith(SdkTestRunner.class)
public abstract class SdkTestBase {
    protected AccountServer server;
    protected Activity game;
    /** What the game's listener heard, as "code info". */
    protected final List<String> heard = new ArrayList<String>();

    @Before
    public void startServerAndGame() throws Exception {
        FennoLorSDK.sdk_getsign_flag = false;
        FennoLorSDK.is_get_show_plat = false;
        FennoLorSDK.sdk_show_flag = false;
        FennoLorSDK._curPayInfo = null;
        server = AccountServer.start(0);
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopServer() {
        FennoLorSDK.clearActivitys();
        server.stop();
    }

    protected void init(String... urls) {
        ArrayList<String> hosts = new ArrayList<String>();
        for (String url : urls) {
            hosts.add(AccountServer.HOST);
        }
        FennoLorSDK.init(game, (code, info) -> heard.add(code + " " + info), server.appId(), server.appKey(),
                new ArrayList<String>(Arrays.asList(urls)), hosts);
    }

    /** Initialises the SDK against the stand-in and waits for the signature. */
    protected void initSdk() {
        init(server.url());
        idleUntil(() -> !FennoLorSDK.getLocalSignature().isEmpty());
    }

    /** Logs in as this device's guest, the way FennoLorSDK.guestQuickLogin does, and waits for it. */
    protected void loginAsGuest() {
        initSdk();
        FennoLorSDK.guestQuickLogin(game);
        idleUntil(() -> heard.stream().anyMatch(h -> h.startsWith("0 ")));
    }

    /** The URL of a port on this machine that nothing listens on. */
    protected static String deadUrl() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return "https://localhost:" + socket.getLocalPort();
        }
    }
}
