/*
 * Opens the agreement screen twice, once from the selection screen's tip and once from the
 * register screen's link, and checks that each screen's WebView loaded the URL set through
 * setAgreementUrl. Calling close on the page's "agreement" JavaScript interface must then finish
 * all four screens opened on the way.
 */
package com.fennolor.sdk.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import org.junit.Test;

import java.lang.reflect.Method;

/** J16: the agreement from the selection screen's tip and the register screen's link. */
public class AgreementTest extends ThirdTestBase {

    /**
     * Takes the next activity that the game started and asserts that its WebView last loaded the
     * agreement URL, so each call has to follow a click that opened the agreement.
     */
    private ZLAgreementWebActivity agreement() {
        ZLAgreementWebActivity agreement = next(game, ZLAgreementWebActivity.class);
        WebView web = (WebView) view(agreement, "webview_sdk_agreement");
        assertEquals(server.url() + "/agreement", shadowOf(web).getLastLoadedUrl());
        return agreement;
    }

    @Test
    public void theTipAndTheLinkOpenTheAgreementWhoseCloseClearsTheScreens() throws Exception {
        initSdk();
        FennoLorSDK.setAgreementUrl(server.url() + "/agreement");
        ZLFirstLoginNewActivity first = openSelection();
        click(first, "txt_tip");
        ZLAgreementWebActivity fromTip = agreement();
        click(first, "button_fennolor_login");
        click(next(game, ZLLoginNewActivity.class), "button_register");
        ZLRegisterNewActivity register = next(game, ZLRegisterNewActivity.class);
        click(register, "txt_user_agreement");
        ZLAgreementWebActivity fromLink = agreement();

        Object js = shadowOf((WebView) view(fromLink, "webview_sdk_agreement")).getJavascriptInterface("agreement");
        // The close method is invoked by reflection, as the page's script would call it;
        // setAccessible lets the call through even if the interface's class is not public.
        Method close = js.getClass().getMethod("close");
        close.setAccessible(true);
        close.invoke(js);
        for (Activity screen : new Activity[]{first, fromTip, register, fromLink}) {
            assertTrue(screen.isFinishing());
        }
    }
}
