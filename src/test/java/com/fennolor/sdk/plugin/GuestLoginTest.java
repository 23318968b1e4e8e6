/*
 * Tests guest login. firstGuestLogin marks the next guest login as the first, clicks the selection
 * screen's guest button and returns the bind offer that opens after login. From the offer the
 * guest can continue, and the listener hears code 0 with account type 1, or bind an email with a
 * captcha read from the stub server, after which the local account keeps the guest's user id with
 * show type 3 and no guest account remains. A quick login on the same device gives the same guest.
 */
package com.fennolor.sdk.plugin;

import static com.fennolor.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fennolor.sdk.util.AccountKey;

import org.junit.Test;

public class GuestLoginTest extends SdkTestBase {

    /** The first guest login from the selection screen opens the offer to bind the guest. */
    private ZLGuestLoginBindActivity firstGuestLogin() {
        initSdk();
        // With this flag set, the guest login is followed by the offer to bind the guest.
        FennoLorSDK.is_first_guest_login = true;
        ZLFirstLoginNewActivity selection = openSelection();
        click(selection, "button_guest_login");
        idleUntil(() -> FennoLorSDK.isLogined());
        return next(selection, ZLGuestLoginBindActivity.class);
    }

    @Test
    public void aNewGuestCanContinueAsGuest() {
        ZLGuestLoginBindActivity offer = firstGuestLogin();
        // Only the one guest account exists on the server at this point.
        assertEquals(1, server.accounts().size());
        click(offer, "button_continue_login");
        // heard holds the init line first, so the login result is the second entry.
        idleUntil(() -> heard.size() == 2);
        assertTrue(heard.get(1), heard.get(1).startsWith("0 ") && heard.get(1).contains("\"accountype\":\"1\""));
        assertTrue(offer.isFinishing());
    }

    @Test
    public void aGuestBindsAnEmailAccountWithItsCaptcha() {
        ZLGuestLoginBindActivity offer = firstGuestLogin();
        String guest = FennoLorSDK.mAccountInfo.getCurAccount().getUserId();
        click(offer, "button_fennolor_login");
        ZLBindRegisterActivity bind = next(offer, ZLBindRegisterActivity.class);
        type(bind, "txt_email", "rogue@example.com");
        click(bind, "button_get_captcha");
        // The captcha is sent by the server in reply to the click, so the test waits until the
        // stub has recorded one for this address.
        idleUntil(() -> server.lastCaptcha("rogue@example.com") != null);
        type(bind, "txt_captcha", server.lastCaptcha("rogue@example.com"));
        type(bind, "txt_email_pwd", "secret1");
        click(bind, "button_register");

        idleUntil(() -> heard.size() == 3);
        // After init, the bind yields a code 13 line naming the guest's user id and then a code 0
        // login line.
        assertTrue(heard.get(1), heard.get(1).startsWith("13 {") && heard.get(1).contains(guest));
        assertTrue(heard.get(2), heard.get(2).startsWith("0 "));
        AccountKey saved = FennoLorSDK.mAccountInfo.getCurAccount();
        assertEquals(guest, saved.getUserId());
        // Binding the email changes the saved account to show type 3 but keeps the guest's user
        // id.
        assertEquals(3, FennoLorSDK.mAccountInfo.getShowType(saved));
        assertEquals(null, FennoLorSDK.mAccountInfo.getGuestAccount());
        assertEquals("rogue@example.com", server.account(guest).email());
        assertEquals("rogue@example.com", FennoLorSDK.getCurUserName());
    }

    @Test
    public void guestQuickLoginGivesThisDeviceTheSameGuest() {
        loginAsGuest();
        String first = FennoLorSDK.mAccountInfo.getCurAccount().getUserId();
        FennoLorSDK.guestQuickLogin(game);
        // The third line is the quick login's, after init and the first guest login.
        idleUntil(() -> heard.size() == 3);
        assertEquals(first, FennoLorSDK.mAccountInfo.getCurAccount().getUserId());
        // The quick login creates no second server account.
        assertEquals(1, server.accounts().size());
    }

    @Test
    public void guestRepliesWithoutCodeOrBanTextFallBack() {
        initSdk();
        noCodeOrBanTextFallsBack(new GuestLoginResponse(game));
        noCodeOrBanTextFallsBack(new GuestBindFennolorAccountResponse(game));
    }
}
