/*
 * Exercises the registration screen, reached from the login screen, against the stub account
 * server. It covers username and email sign-ups, the checks made on the device before any request,
 * captcha replies that lack a code, and registering from the guest bind login. A successful
 * sign-up shows in heard as a result with code 11, then a login with code 0, and in the showtype
 * the server keeps for the new account.
 */
package com.fennolor.sdk.plugin;

import static com.fennolor.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.fennolor.sdk.http.ZLCallbackListener;

import org.junit.Test;

import stubserver.AccountServer;

public class ZLRegisterNewActivityTest extends SdkTestBase {

    /** The registration screen, reached from the login screen's register button. */
    private ZLRegisterNewActivity openRegister() {
        // Calls initSdk itself, so tests that use this helper don't.
        initSdk();
        ZLFirstLoginNewActivity selection = openSelection();
        click(selection, "button_fennolor_login");
        ZLLoginNewActivity login = next(selection, ZLLoginNewActivity.class);
        click(login, "button_register");
        return next(login, ZLRegisterNewActivity.class);
    }

    private void assertRegisteredAndLoggedIn(String name, int showtype) {
        // heard holds its earlier entry plus these two; in these tests showtype is 1 for a
        // username sign-up and 3 for an email one.
        idleUntil(() -> heard.size() == 3);
        assertTrue(heard.get(1), heard.get(1).startsWith("11 "));
        assertTrue(heard.get(2), heard.get(2).startsWith("0 "));
        assertEquals(name, FennoLorSDK.getCurUserName());
        assertEquals(showtype, server.account(name).showtype());
    }

    @Test
    public void aUsernameAccountRegistersAndLogsIn() {
        ZLRegisterNewActivity register = openRegister();
        click(register, "button_register_normal");
        assertEquals(View.VISIBLE, view(register, "view_username").getVisibility());
        type(register, "txt_username", "paladin");
        type(register, "txt_user_pwd", "secret1");
        type(register, "txt_user_repwd", "secret1");
        click(register, "button_register");
        assertRegisteredAndLoggedIn("paladin", 1);
    }

    @Test
    public void usernameAndPasswordRulesAreEnforced() {
        ZLRegisterNewActivity register = openRegister();
        click(register, "button_register_normal");
        // Each row gives a username, a password, the repeated password and the string resource of
        // the expected toast. No row reaches the server, as the empty account list after the loop
        // shows.
        String[][] cases = {
                {"", "secret1", "secret1", "error_msg_input_username"},
                {"1paladin", "secret1", "secret1", "error_msg_error_username"},
                {"pa", "secret1", "secret1", "error_msg_length_username"},
                {"paladin", "secret1", "secret2", "error_msg_differ_password"},
                {"paladin", "short", "short", "error_msg_password_length"},
                {"paladin", "sec ret1", "sec ret1", "error_msg_password_have_space"},
        };
        for (String[] c : cases) {
            type(register, "txt_username", c[0]);
            type(register, "txt_user_pwd", c[1]);
            type(register, "txt_user_repwd", c[2]);
            click(register, "button_register");
            // The message names the failing row by its username and password.
            assertEquals(c[0] + "/" + c[1], string(c[3]), latestToast());
        }
        assertTrue(server.accounts().isEmpty());
    }

    @Test
    public void anEmailAccountRegistersWithTheMailedCaptcha() {
        ZLRegisterNewActivity register = openRegister();
        View getCaptcha = view(register, "button_get_captcha");
        type(register, "txt_email", "mage@example");
        // The captcha button is off for "mage@example" and turns on once ".com" completes the
        // address.
        assertFalse(getCaptcha.isEnabled());
        type(register, "txt_email", "mage@example.com");
        assertTrue(getCaptcha.isEnabled());

        click(register, "button_get_captcha");
        idleUntil(() -> server.lastCaptcha("mage@example.com") != null);
        // A made-up captcha with no password is stopped on the device by the password toast. With
        // a password it reaches the server, whose refusal text shows in the error dialog; only the
        // mailed captcha registers.
        type(register, "txt_captcha", "000000");
        click(register, "button_register");
        assertEquals(string("error_msg_password_null"), latestToast());
        type(register, "txt_email_pwd", "secret1");
        click(register, "button_register");
        assertEquals("Wrong captcha", dialogText("txt_error"));

        type(register, "txt_captcha", server.lastCaptcha("mage@example.com"));
        click(register, "button_register");
        assertRegisteredAndLoggedIn("mage@example.com", 3);
    }

    @Test
    public void captchaRepliesWithoutCodeAreDroppedAndASentOneWithoutMessageAnswers() {
        initSdk();
        ZLCallbackListener sent = (code, info) -> heard.add(code + " " + info);
        // Both "{}" replies lack a retcode and add nothing to heard. The reply with retcode 0 and
        // no message answers code 0 with empty info, so heard ends with its earlier entry and "0
        // ".
        new GetCaptchaRandKeyResponse(game, "", "a@b.c", "email", "", "register", sent).onResponse("{}");
        new GetCaptchaResponse(game, sent, "email").onResponse("{}");
        new GetCaptchaResponse(game, sent, "email").onResponse("{\"retcode\":\"0\"}");
        assertEquals("[10000 0, 0 ]", heard.toString());
    }

    @Test
    public void theGuestBindLoginsRegisterButtonBindsANewAccountToTheGuest() {
        loginAsGuest();
        AccountServer.Account guest = server.accounts().get(0);
        ZLLoginNewActivity login = guestBindLogin(guest);
        click(login, "button_register");
        ZLRegisterNewActivity register = next(login, ZLRegisterNewActivity.class);
        click(register, "button_register_normal");
        type(register, "txt_username", "paladin", "txt_user_pwd", "secret1", "txt_user_repwd", "secret1");
        click(register, "button_register");
        // await(13) gives the bind result, which names the guest's openid; on the server, the new
        // username account then has that same openid.
        assertTrue(await(13).contains(guest.openid()));
        assertEquals(guest.openid(), server.account("paladin").openid());
    }
}
