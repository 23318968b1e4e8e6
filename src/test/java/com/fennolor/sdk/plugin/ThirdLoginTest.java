package com.fennolor.sdk.plugin;

import static com.fennolor.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.login.LoginManager;
import com.fennolor.sdk.util.AccountKey;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.function.BiConsumer;

import stubserver.AccountServer;

/** J13: login with Facebook and Google from the selection screen; J12's binding of a guest. */
public class ThirdLoginTest extends ThirdTestBase {

    private ZLFirstLoginNewActivity selectionScreen() {
        initSdk();
        return openSelection();
    }

    /** Logs in with the platform's button and checks the account, its banner and listener 0. */
    private void logsIn(String button, int showtype, BiConsumer<Activity, String> user) {
        // Debug is on so the SDK logs freely; the check below then shows the platform token never
        // reaches the log.
        FennoLorSDK.setDebug(true);
        ZLFirstLoginNewActivity first = selectionScreen();
        click(first, button);
        // For showtype 6 the user id is "user-6" and the stub token is "token-user-6".
        user.accept(first, "user-" + showtype);
        String info = await(0);
        FennoLorSDK.setDebug(false);
        assertTrue(ShadowLog.getLogs().stream().noneMatch(item -> item.msg.contains("token-user-" + showtype)));
        AccountKey current = FennoLorSDK.mAccountInfo.getCurAccount();
        AccountServer.Account account = server.account(current.getUserId());
        assertEquals(showtype, account.showtype());
        assertEquals(showtype, FennoLorSDK.mAccountInfo.getShowType(current));
        // The info is JSON nested inside a string, so its quotes arrive escaped as \" and the
        // search text must include the backslashes.
        assertTrue(info, info.contains("\\\"showtype\\\":\\\"" + showtype));
        // The welcome banner shows the server's showname, which ends with "_user-6" for Facebook.
        assertEquals(account.showname(), lastDialogText("text_username"));
        assertTrue(account.showname().endsWith("_user-" + showtype));
    }

    @Test
    public void facebookLogsInTheUserItSignsIn() {
        logsIn("button_facebook_login", 6, ThirdTestBase::facebookUser);
    }

    @Test
    public void googleLogsInTheUserItSignsIn() {
        logsIn("button_google_login", 7, ThirdTestBase::googleUser);
    }

    @Test
    public void cancelAndFailureShowTheirDialogs() {
        ZLFirstLoginNewActivity first = selectionScreen();
        // Each row gives the button, the action of the platform screen it starts, and the extra
        // that carries an error.
        String[][] cases = {
                {"button_facebook_login", LoginManager.ACTION_LOGIN, CallbackManager.EXTRA_ERROR_MESSAGE},
                {"button_google_login", GoogleSignInClient.ACTION_SIGN_IN, GoogleSignIn.EXTRA_ERROR_MESSAGE}};
        for (String[] c : cases) {
            click(first, c[0]);
            // A cancelled result with no data should count as a cancel.
            answer(first, c[1], Activity.RESULT_CANCELED, null);
            idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            assertEquals(string("error_msg_login_cancel"), lastDialogText("txt_error"));
            click(first, c[0]);
            // RESULT_OK carrying an error message counts as a failure, not a login.
            answer(first, c[1], Activity.RESULT_OK, new Intent().putExtra(c[2], "no network"));
            // Polls, because the failure dialog replaces the cancel dialog asynchronously.
            idleUntil(() -> lastDialogText("txt_error").equals(string("error_msg_login_error")));
        }
        // Neither cancel nor failure may report a login (code 0) to the game.
        assertTrue(heard.stream().noneMatch(h -> h.startsWith("0 ")));
    }

    @Test
    public void aFirstGuestLoginOffersBindingThatTurnsTheGuestIntoTheGoogleAccount() {
        ZLFirstLoginNewActivity first = selectionScreen();
        // Forces the first-guest path, so guest login opens the bind screen instead of finishing.
        FennoLorSDK.is_first_guest_login = true;
        click(first, "button_guest_login");
        ZLGuestLoginBindActivity bind = next(game, ZLGuestLoginBindActivity.class);
        String guest = FennoLorSDK.mAccountInfo.getCurAccount().getUserId();
        assertEquals(4, server.account(guest).showtype());
        click(bind, "button_google_login");
        googleUser(bind, "g-1");
        // Code 13 reports the bind. The guest's own account is turned into the Google one
        // (showtype 4 becomes 7) rather than a new account being created.
        String info = await(13);
        assertTrue(info, info.contains(guest));
        assertEquals(7, server.account(guest).showtype());
        assertEquals(server.account(guest).showname(), FennoLorSDK.getCurUserName());
        assertEquals(7, FennoLorSDK.mAccountInfo.getShowType(FennoLorSDK.mAccountInfo.getCurAccount()));
    }

    @Test
    public void thirdLoginAndGuestBindRepliesWithoutCodeOrBanTextFallBack() {
        initSdk();
        // Each handler gets the empty reply and then the text-less ban, and must show the code's
        // description.
        noCodeOrBanTextFallsBack(new ThirdSDKLoginResponse(game, "code", "token", "google"));
        noCodeOrBanTextFallsBack(new GuestBindThirdAccountResponse(game));
    }
}
