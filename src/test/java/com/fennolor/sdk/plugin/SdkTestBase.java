package com.fennolor.sdk.plugin;

import static com.fennolor.TestSupport.idleUntil;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.fennolor.SdkTestRunner;
import com.fennolor.sdk.http.HttpResponseListener;
import com.fennolor.sdk.plugin.UI.ZLUIConfig;
import com.fennolor.sdk.util.ButtonTimerUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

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
        ZLUIConfig.getInstance().setHidePlatformList(null);
        server = AccountServer.start(0);
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopServer() {
        FennoLorSDK.clearActivitys();
        ButtonTimerUtil.stopTimer();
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

    /** Initialises the SDK against the stand-in and waits for the signature and the platforms. */
    protected void initSdk() {
        init(server.url());
        idleUntil(() -> ZLUIConfig.getInstance().getHidePlatformList() != null);
    }

    /** Logs in as this device's guest, the way FennoLorSDK.guestQuickLogin does, and waits for it. */
    protected void loginAsGuest() {
        initSdk();
        FennoLorSDK.guestQuickLogin(game);
        await(0);
    }

    /** Waits for the listener to hear code and returns what came with it. */
    protected String await(int code) {
        String prefix = code + " ";
        idleUntil(() -> heard.stream().anyMatch(h -> h.startsWith(prefix)));
        return heard.stream().filter(h -> h.startsWith(prefix)).findFirst().get().substring(prefix.length());
    }

    /** The login screen opened to bind a Fennolor account to this guest, with binding on. */
    protected static ZLLoginNewActivity guestBindLogin(AccountServer.Account guest) {
        FennoLorSDK.is_bind_account_flag = true;
        return Robolectric.buildActivity(ZLLoginNewActivity.class, new Intent()
                .putExtra("netertype", "guest_bind").putExtra("token", guest.token()).putExtra("openid", guest.openid()))
                .setup().get();
    }

    /** The selection screen that FennoLorSDK.start opens. */
    protected ZLFirstLoginNewActivity openSelection() {
        FennoLorSDK.start(game);
        return next(game, ZLFirstLoginNewActivity.class);
    }

    /** Starts, as Android would, the activity that from has just asked for; it must be a cls. */
    protected static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent[] started = new Intent[1];
        idleUntil(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        Intent intent = started[0];
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    @SuppressWarnings("unchecked")
    protected static <V extends View> V view(Activity activity, String id) {
        return (V) activity.findViewById(FennoLorSDK.getResourceId(id));
    }

    protected static void click(Activity activity, String id) {
        view(activity, id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types each text into the field of the id before it. */
    protected static void type(Activity activity, String... idsAndTexts) {
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            ((TextView) view(activity, idsAndTexts[i])).setText(idsAndTexts[i + 1]);
        }
    }

    protected static String string(String name) {
        return FennoLorSDK.getResourceString(name);
    }

    protected static String latestToast() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /** The text of the SDK's shared dialog (sdk_error, sdk_tip) once it shows. */
    protected static String dialogText(String textId) {
        shadowOf(Looper.getMainLooper()).idle();
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(FennoLorSDK.getResourceId(textId)) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(FennoLorSDK.getResourceId(textId))).getText().toString();
    }

    /** A reply without its code is dropped; a ban (10072) without its text shows the code's description. */
    protected static void noCodeOrBanTextFallsBack(HttpResponseListener reply) {
        reply.onResponse("{}");
        reply.onResponse("{\"rescode\":\"10072\"}");
        assertEquals(string("error_code_10072"), dialogText("txt_error"));
    }

    /** The URL of a port on this machine that nothing listens on. */
    protected static String deadUrl() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return "https://localhost:" + socket.getLocalPort();
        }
    }
}
