/*
 * Tests that the current account's bind info reaches the listener, that asking for another user
 * id's info gives only an error toast, and the full bind and unbind flow on ZLBindAccountActivity.
 * A guest binds Fennolor by registering as alice, then binds Facebook, unbinds Fennolor, is
 * refused when unbinding its last platform, and binds Fennolor again by logging in as alice. The
 * bindScreen field holds the screen that shows() reads, so it must be set before shows() is
 * called.
 */
package com.fennolor.sdk.plugin;

import static com.fennolor.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** J14: the current account's bind info, and binding and unbinding on the bind screen. */
public class BindAccountTest extends ThirdTestBase {
    /**
     * Set by the test that opens the bind screen; shows() reads its labels.
     */
    private ZLBindAccountActivity bindScreen;

    /** Waits until the bind screen shows zloong, facebook and google as connected (1) or not (0). */
    private void shows(String states) {
        String[] plats = {"zloong", "facebook", "google"};
        // Polls until all three labels match, for example "110" expects zloong and facebook
        // connected and google disconnected, because the labels update only after the server
        // replies.
        idleUntil(() -> {
            for (int i = 0; i < 3; i++) {
                String text = ((TextView) view(bindScreen, "txt_bind_" + plats[i] + "_connect")).getText().toString();
                if (!text.equals(string(states.charAt(i) == '1' ? "plugin_bind_connected" : "plugin_bind_disconnected"))) {
                    return false;
                }
            }
            return true;
        });
    }

    @Test
    public void bindInfoReachesTheListenerAndOnlyTheCurrentAccountsIsShown() {
        loginAsGuest();
        String openid = FennoLorSDK.mAccountInfo.getCurAccount().getUserId();
        FennoLorSDK.getCurAccountBindInfo();
        // The bind info the listener receives must name the logged-in guest's user id.
        assertTrue(await(13).contains(openid));
        // A user id that is not the current account's gets only the status_error toast.
        FennoLorSDK.showBindInfo("10009999", FennoLorSDK.getAccessToken());
        idleUntil(() -> string("status_error").equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theBindScreenBindsAndUnbindsEachPlatform() {
        loginAsGuest();
        FennoLorSDK.showCurBindInfo();
        bindScreen = next(game, ZLBindAccountActivity.class);
        shows("000");

        // Fennolor through the register button of the bind login: the guest becomes alice.
        click(bindScreen, "button_bind_zloong");
        ZLLoginNewActivity login = next(game, ZLLoginNewActivity.class);
        click(login, "button_register");
        ZLRegisterNewActivity register = next(game, ZLRegisterNewActivity.class);
        click(register, "button_register_normal");
        type(register, "txt_username", "alice", "txt_user_pwd", "secret1", "txt_user_repwd", "secret1");
        click(register, "button_register");
        shows("100");
        // Registering through the bind screen gives the alice account show type 1 and makes it the
        // current user.
        assertEquals(1, server.account("alice").showtype());
        assertEquals("alice", FennoLorSDK.getCurUserName());

        click(bindScreen, "button_bind_facebook");
        facebookUser(bindScreen, "fb-9");
        shows("110");
        // After the Facebook bind, the server's second account, the fb-9 one, carries the same
        // user id as alice, so both are linked to one user.
        assertEquals(server.account("alice").userid(), server.accounts().get(1).userid());
        assertEquals("alice", FennoLorSDK.getCurUserName());

        // Clicking a connected platform's button unbinds it, here leaving Facebook as the only
        // link and the current name as the Facebook account's show name.
        click(bindScreen, "button_bind_zloong");
        shows("010");
        assertEquals(server.accounts().get(1).showname(), FennoLorSDK.getCurUserName());
        assertNotEquals(server.account("alice").userid(), server.accounts().get(1).userid());

        // Facebook is now the only bound platform, so unbinding it is refused with a toast.
        click(bindScreen, "button_bind_facebook");
        idleUntil(() -> string("unbind_last_account_error").equals(ShadowToast.getTextOfLatestToast()));

        // Fennolor with its password through the bind login.
        click(bindScreen, "button_bind_zloong");
        // The second click on the disconnected Fennolor button opens the bind login again, this
        // time used with alice's password instead of registering.
        login = next(game, ZLLoginNewActivity.class);
        type(login, "txt_username", "alice", "txt_password", "secret1");
        click(login, "button_login");
        shows("110");
        assertEquals(server.account("alice").userid(), server.accounts().get(1).userid());
    }

    @Test
    public void bindAndUnbindRepliesWithoutCodeOrBanTextFallBack() {
        initSdk();
        // Each reply handler goes through the base class's check for replies that lack a code or a
        // ban text.
        noCodeOrBanTextFallsBack(new UserCenterBindFennolorAccountResponse(game));
        noCodeOrBanTextFallsBack(new UserCenterBindThirdAccountResponse(game));
        noCodeOrBanTextFallsBack(new UnBindAccountResponse(game, "knight"));
    }
}
