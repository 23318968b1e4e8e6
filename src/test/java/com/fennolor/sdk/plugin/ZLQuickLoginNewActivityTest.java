/*
 * Drives the saved-account picker through Robolectric. Past logins are stored on the device and
 * registered on the stub account server. The picker is reached from the selection screen, and its
 * popup list is used to switch or delete accounts. Results are read from the SDK's current
 * account, the dialog and toast shadows, and heard, whose second entry is a login's result with
 * its code first. quickStart, with and without a saved login or a live token, and the SDK's alert
 * builder are covered too.
 */
package com.fennolor.sdk.plugin;

import static com.fennolor.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

import stubserver.AccountServer;

public class ZLQuickLoginNewActivityTest extends SdkTestBase {

    /** Saves an account as a past login on this device would have. */
    private void saveLogin(String name) throws Exception {
        // Registering the user first makes the saved openid and token the server's own, so a token
        // login from this entry matches an account the server knows.
        server.addUser(name, "secret1");
        AccountServer.Account account = server.account(name);
        Map<String, String> saved = new HashMap<String, String>();
        saved.put("userid", account.openid());
        saved.put("token", account.token());
        saved.put("usertype", "0");
        saved.put("showtype", "1");
        saved.put("showname", name);
        saved.put("username", name);
        FennoLorSDK.mAccountInfo.saveAccountInfo(0, saved);
    }

    /**
     * With a saved login this click opens the picker; with none saved, as in the registration
     * tests, the same click opens ZLLoginNewActivity.
     */
    private ZLQuickLoginNewActivity openPicker() {
        ZLFirstLoginNewActivity selection = openSelection();
        click(selection, "button_fennolor_login");
        return next(selection, ZLQuickLoginNewActivity.class);
    }

    private ListView openList(ZLQuickLoginNewActivity picker) {
        click(picker, "popupview");
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Idling the main looper lets queued work for the shown popup run, so its list has rows
        // before the test reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return popup.getContentView().findViewById(FennoLorSDK.getResourceId("accountList"));
    }

    private static String selected(ZLQuickLoginNewActivity picker) {
        return ((TextView) view(picker, "txt_selecter")).getText().toString();
    }

    @Test
    public void aChosenSavedAccountLogsInWithItsToken() throws Exception {
        initSdk();
        saveLogin("knight");
        saveLogin("paladin");
        ZLQuickLoginNewActivity picker = openPicker();
        // paladin, saved last, starts selected; clicking position 1 picks knight, so knight is the
        // second row.
        assertEquals("paladin", selected(picker));
        ListView list = openList(picker);
        assertEquals(2, list.getCount());
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals("knight", selected(picker));

        // The login uses the chosen account, so the current user becomes knight, not the
        // preselected paladin.
        click(picker, "button_common_login");
        idleUntil(() -> heard.size() == 2);
        assertTrue(heard.get(1), heard.get(1).startsWith("0 "));
        assertEquals("knight", FennoLorSDK.getCurUserName());
    }

    @Test
    public void deletingAsksThenRemovesAndTheLastLeavesForTheSelection() throws Exception {
        initSdk();
        saveLogin("knight");
        ZLQuickLoginNewActivity picker = openPicker();
        ListView list = openList(picker);
        // Row 0 belongs to knight, the only saved account; its delete icon opens a confirmation
        // dialog that names the account.
        list.getChildAt(0).findViewById(FennoLorSDK.getResourceId("imagedel")).performClick();
        TextView question = ShadowDialog.getLatestDialog().findViewById(FennoLorSDK.getResourceId("text_msg"));
        assertTrue(question.getText().toString().contains("knight"));

        // Confirming removes the last saved account, so the SDK has no current account and the
        // picker closes for the selection screen.
        ShadowDialog.getLatestDialog().findViewById(FennoLorSDK.getResourceId("button_positive")).performClick();
        assertEquals(null, FennoLorSDK.mAccountInfo.getCurAccount());
        assertTrue(picker.isFinishing());
        next(picker, ZLFirstLoginNewActivity.class);
    }

    @Test
    public void anAlertBuiltWithoutALayoutShowsTheSdksLayoutOrTheCustomContent() {
        initSdk();
        // Without a layout, the builder shows the SDK's own layout, whose text_msg holds the
        // message; setCustomContentView instead makes the given view the first child of the window
        // content.
        SDKAlertDialog plain = new SDKAlertDialog.Builder(game).setAlertMessage("Sure?").show();
        assertEquals("Sure?", ((TextView) plain.findViewById(FennoLorSDK.getResourceId("text_msg"))).getText().toString());

        TextView custom = new TextView(game);
        SDKAlertDialog.Builder builder = new SDKAlertDialog.Builder(game);
        builder.setCustomContentView(custom);
        SDKAlertDialog dialog = builder.show();
        assertSame(custom, ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0));
    }

    @Test
    public void quickStartLogsInTheLastAccountOrOpensTheSelection() throws Exception {
        initSdk();
        // No login is saved yet, so quickStart opens the selection screen instead of logging in.
        FennoLorSDK.quickStart(game);
        next(game, ZLFirstLoginNewActivity.class);

        saveLogin("knight");
        // With knight saved, quickStart logs in without any screen, and the saved token becomes
        // the SDK's access token.
        FennoLorSDK.quickStart(game);
        idleUntil(() -> heard.size() == 2);
        assertTrue(heard.get(1), heard.get(1).startsWith("0 "));
        assertEquals(server.account("knight").token(), FennoLorSDK.getAccessToken());
    }

    @Test
    public void quickStartWithAForgottenTokenGetsTheServersError() throws Exception {
        initSdk();
        saveLogin("knight");
        // The server no longer knows the saved token, so the token login fails. The server's error
        // shows as a toast, the login screen opens, the current account is cleared, and heard
        // gains no login result.
        server.expireToken(server.account("knight").token());
        FennoLorSDK.quickStart(game);
        idleUntil(() -> string("error_code_10071").equals(latestToast()));
        next(game, ZLLoginNewActivity.class);
        assertEquals(null, FennoLorSDK.mAccountInfo.getCurAccount());
        assertEquals(1, heard.size());
    }

    @Test
    public void aTokenLoginReplyWithoutCodeOrBanTextFallsBack() {
        initSdk();
        noCodeOrBanTextFallsBack(new LoginWithTokenResponse(game));
    }
}
