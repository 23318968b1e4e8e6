/*
 * Tests the password login screen: a successful login's welcome banner and report to the game,
 * refusal of empty fields and a wrong password, the text shown for a banned account, and binding a
 * Fennolor account to the current guest.
 */
package com.fennolor.sdk.plugin;

import static com.fennolor.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubserver.AccountServer;

public class ZLLoginNewActivityTest extends SdkTestBase {

    /** The login screen, reached from the selection screen's Fennolor button. */
    private ZLLoginNewActivity openLogin() throws Exception {
        initSdk();
        server.addUser("knight", "secret1");
        ZLFirstLoginNewActivity selection = openSelection();
        click(selection, "button_fennolor_login");
        return next(selection, ZLLoginNewActivity.class);
    }

    @Test
    public void passwordLoginWelcomesTheUserAndTellsTheGame() throws Exception {
        ZLLoginNewActivity login = openLogin();
        type(login, "txt_username", "knight");
        type(login, "txt_password", "secret1");
        click(login, "button_login");

        // The welcome banner is recognised by its text_welcome view, since other dialogs may be
        // showing.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(FennoLorSDK.getResourceId("text_welcome")) != null);
        TextView name = ShadowDialog.getLatestDialog().findViewById(FennoLorSDK.getResourceId("text_username"));
        assertEquals("knight", name.getText().toString());
        // The listener ends up with two entries; the second is the login report, code 0.
        idleUntil(() -> heard.size() == 2);
        // The user JSON sits inside a string, so its quotes appear escaped as \".
        assertTrue(heard.get(1), heard.get(1).startsWith("0 {") && heard.get(1).contains("\\\"username\\\":\\\"knight\\\""));
        assertEquals("knight", FennoLorSDK.getCurUserName());
        assertTrue(login.isFinishing());
        assertEquals(server.account("knight").token(), FennoLorSDK.getAccessToken());
    }

    @Test
    public void emptyFieldsAndAWrongPasswordAreRefused() throws Exception {
        ZLLoginNewActivity login = openLogin();
        click(login, "button_login");
        // The username is checked before the password, so an empty form names the username.
        assertEquals(string("error_msg_input_username"), latestToast());
        type(login, "txt_username", "knight");
        click(login, "button_login");
        assertEquals(string("error_msg_input_password"), latestToast());

        type(login, "txt_password", "wrong11");
        click(login, "button_login");
        // The server's own message for the wrong password appears in the error dialog.
        assertEquals("Wrong name or password", dialogText("txt_error"));
        // Only the entry made before the login is present, so the refused login reported nothing.
        assertEquals("[10000 0]", heard.toString());
    }

    @Test
    public void aBannedPasswordLoginShowsTheServersTextOrTheCodesDescription() {
        initSdk();
        // err_messige is the field this handler reads for the ban text.
        new LoginWithPwdResponse(game).onResponse("{\"rescode\":\"10072\",\"err_messige\":\"Banned until May\"}");
        assertEquals("Banned until May", dialogText("txt_error"));
        noCodeOrBanTextFallsBack(new LoginWithPwdResponse(game));
    }

    @Test
    public void theGuestBindLoginBindsTheAccountToTheGuest() throws Exception {
        loginAsGuest();
        AccountServer.Account guest = server.accounts().get(0);
        server.addUser("knight", "secret1");
        ZLLoginNewActivity login = guestBindLogin(guest);
        // type takes id and text pairs, filling both fields in one call.
        type(login, "txt_username", "knight", "txt_password", "secret1");
        click(login, "button_login");
        assertTrue(await(13).contains(guest.openid()));
        // Binding gives the Fennolor account the guest's userid.
        assertEquals(guest.userid(), server.account("knight").userid());
    }
}
