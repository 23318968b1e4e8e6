package com.fennolor.sdk.plugin;

import static com.fennolor.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.JsResult;
import android.webkit.WebView;

import com.fennolor.sdk.util.AccountKey;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowJsResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import stubserver.AccountServer;

/** J15: the user center's pages and the JavaScript objects they call. */
@Config(shadows = UserCenterTest.PostingWebView.class)
public class UserCenterTest extends ThirdTestBase {

    /** Robolectric's WebView, keeping what postUrl posted. */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        /**
         * Both stay null until the screen calls postUrl.
         */
        String url;
        String body;

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            this.url = url;
            body = new String(postData);
        }
    }

    private ZLUserCenterWebActivity center;

    /** The screen opened, after checking it posted the current account to the path. */
    private PostingWebView opened(String path) {
        // The screen must already have been started from game, for example by startUserCenter.
        center = next(game, ZLUserCenterWebActivity.class);
        PostingWebView web = Shadow.extract(view(center, "webview_sdk_usercenter"));
        assertEquals(server.url() + path, web.url);
        AccountKey current = FennoLorSDK.mAccountInfo.getCurAccount();
        // Only the presence of "sig=" is checked, since its value is computed by the SDK.
        for (String param : new String[]{"openid=" + current.getUserId(), "token=" + FennoLorSDK.getAccessToken(), "sig="}) {
            // Splitting on & and matching prefixes checks that each parameter begins one of the
            // form's pairs.
            assertTrue(web.body, Arrays.asList(web.body.split("&")).stream().anyMatch(p -> p.startsWith(param)));
        }
        return web;
    }

    /**
     * What a button of the page makes the screen do, the page fetched as the WebView posted for
     * it: the JavaScript object, its method and the arguments of the button's call beginning so.
     */
    private static String[] pageCall(PostingWebView web, String beginning) throws Exception {
        HttpsURLConnection c = (HttpsURLConnection) new URL(web.url).openConnection();
        // Checks the server's certificate against AccountServer.HOST, whatever host the URL names.
        c.setHostnameVerifier((host, session) -> HttpsURLConnection.getDefaultHostnameVerifier().verify(AccountServer.HOST, session));
        c.setDoOutput(true);
        c.getOutputStream().write(web.body.getBytes(StandardCharsets.UTF_8));
        String html = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // The offset 9 used below is the length of "onclick='", so the call text starts right
        // after the quote.
        int at = html.indexOf("onclick='" + beginning);
        assertTrue(html, at >= 0);
        // The call runs up to the next single quote, for example
        // bindaccount.bindAccount("facebook").
        String call = html.substring(at + 9, html.indexOf("'", at + 9));
        int open = call.indexOf('(');
        // The argument text is wrapped in brackets and parsed as JSON. "facebook" becomes
        // ["facebook"], giving out = {bindaccount, bindAccount, facebook}.
        JSONArray args = new JSONArray("[" + call.substring(open + 1, call.length() - 1) + "]");
        String[] out = new String[2 + args.length()];
        // Only the first two dotted parts are kept: the interface name and the method.
        System.arraycopy(call.substring(0, open).split("\\."), 0, out, 0, 2);
        for (int i = 0; i < args.length(); i++) {
            out[2 + i] = args.getString(i);
        }
        return out;
    }

    /** Calls the method of a JavaScript object the screen added, as the page would. */
    private static void js(PostingWebView web, String... call) throws Exception {
        // ShadowWebView returns the object that the screen registered under this name with
        // addJavascriptInterface.
        Object target = web.getJavascriptInterface(call[0]);
        // Every parameter is looked up as String, so the method is found by name and argument
        // count.
        Class<?>[] types = new Class<?>[call.length - 2];
        Arrays.fill(types, String.class);
        Method m = target.getClass().getMethod(call[1], types);
        m.setAccessible(true);
        m.invoke(target, (Object[]) Arrays.copyOfRange(call, 2, call.length));
    }

    @Test
    public void theUserCenterHandsTheGameANewToken() throws Exception {
        loginAsGuest();
        FennoLorSDK.startUserCenter();
        PostingWebView web = opened("/usercenter2/getusercenterjsp");
        String[] update = pageCall(web, "usercenter.updateTokenToClient(");
        // Index 2 + 4 is the call's fifth argument, replaced here with a token the test can
        // recognise.
        update[2 + 4] = "new-token";
        js(web, update);
        // Listener code 13 carries the new token, and the SDK keeps it as the current access
        // token.
        assertTrue(await(13).contains("new-token"));
        assertEquals("new-token", FennoLorSDK.getAccessToken());
        js(web, pageCall(web, "usercenter.closeUsercenter("));
        assertTrue(center.isFinishing());
    }

    @Test
    public void theBindPageBindsAndUnbinds() throws Exception {
        loginAsGuest();
        FennoLorSDK.startUserCenterWithAPI("/usercenter/getbindjsp");
        PostingWebView web = opened("/usercenter/getbindjsp");
        // The bind page's form also carries an info parameter.
        assertTrue(web.body.contains("info="));
        // The guest that loginAsGuest created is the server's first account.
        AccountServer.Account me = server.accounts().get(0);

        js(web, pageCall(web, "bindaccount.bindAccount(\"facebook\""));
        facebookUser(center, "fb-7");
        assertTrue(await(13).contains(me.openid()));
        assertEquals("facebook_fb-7", server.accounts().get(0).showname());
        js(web, pageCall(web, "bindaccount.bindAccount(\"googleplay\""));
        googleUser(center, "g-7");
        // The Google bind is the second code 13. It adds a second account record that shares the
        // guest's userid.
        idleUntil(() -> heard.stream().filter(h -> h.startsWith("13 ")).count() == 2);
        AccountServer.Account google = server.accounts().get(1);
        assertEquals("googleplay_g-7", google.showname());
        assertEquals(me.userid(), google.userid());

        js(web, pageCall(web, "bindaccount.unBind(\"googleplay\""));
        idleUntil(() -> heard.stream().filter(h -> h.startsWith("13 ")).count() == 3);
        // Unbinding gives that record a userid of its own and is reported as a third code 13.
        assertNotEquals(me.userid(), server.accounts().get(1).userid());
        shadowOf(Looper.getMainLooper()).idle();
        // No dialog may be left showing after the unbind.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        js(web, pageCall(web, "bindaccount.bindAccount(\"zloong\""));
        // The Fennolor bind opens the login screen in usercenter_bind mode, carrying the guest's
        // token.
        Intent login = next(game, ZLLoginNewActivity.class).getIntent();
        assertEquals("usercenter_bind", login.getStringExtra("netertype"));
        assertEquals(me.token(), login.getStringExtra("token"));

        js(web, pageCall(web, "bindaccount.closeWebPage("));
        assertTrue(center.isFinishing());
    }

    @Test
    public void thePagesConfirmIsAnsweredByAButtonOrCancelledByBack() throws Exception {
        loginAsGuest();
        FennoLorSDK.startUserCenter();
        PostingWebView web = opened("/usercenter2/getusercenterjsp");
        List<JsResult> confirmed = new ArrayList<JsResult>();
        // Both results report a confirm to the same list, so the list shows which ones were
        // confirmed.
        JsResult sure = new JsResult(confirmed::add), back = new JsResult(confirmed::add);
        web.getWebChromeClient().onJsConfirm(null, web.url, "Leave?", sure);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        web.getWebChromeClient().onJsConfirm(null, web.url, "Leave?", back);
        // Cancelling the second dialog stands in for the back key.
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        // Only sure was confirmed; back was cancelled instead.
        assertEquals(Arrays.asList(sure), confirmed);
        assertFalse(Shadow.<ShadowJsResult>extract(sure).wasCancelled());
        assertTrue(Shadow.<ShadowJsResult>extract(back).wasCancelled());
    }

    @Test
    public void aMissingLoginOrABadPathOpensNoPage() {
        initSdk();
        // Logs out so that no current account exists when the user center is asked for.
        FennoLorSDK.logout();
        FennoLorSDK.startUserCenter();
        idleUntil(() -> string("error_need_login_first").equals(ShadowToast.getTextOfLatestToast()));
        loginAsGuest();
        // A path without its leading slash still starts the screen, which finishes at once without
        // showing a page.
        FennoLorSDK.startUserCenterWithAPI("usercenter/getbindjsp");
        center = next(game, ZLUserCenterWebActivity.class);
        assertTrue(center.isFinishing());
    }
}
