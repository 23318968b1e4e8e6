/*
 * Tests the update check against a stub server whose newest version and update signature can be
 * set, with version 1 installed. check() sets the server, turns on debug logging, inits the SDK,
 * calls checkNeedUpdata and waits either for a dialog or for the "code = 0" log line, returning
 * the dialog or null. A newer version shows a dialog whose sure button opens the download URL; the
 * cancel case runs in a JVM of its own because cancelling ends that process.
 */
package com.fennolor.sdk.plugin;

import static com.fennolor.TestSupport.idleUntil;
import static com.fennolor.TestSupport.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.fennolor.ChildProcess;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** J21: the installed version is 1 (the manifest's versionCode). */
public class CheckUpdateTest extends SdkTestBase {
    static final String URL = "https://download.fennolor.test/game-2.apk";

    /** Checks for an update against a server whose newest version is given; null if no dialog came. */
    static Dialog check(SdkTestBase test, int newest, boolean badSignature) {
        test.server.setNewestVersion(newest, URL, "0123456789abcdef0123456789abcdef");
        test.server.setBadUpdateSignature(badSignature);
        // Debug logging must be on for LogUtil to write the "code = 0" line waited on below;
        // quiet() turns it off after each test.
        FennoLorSDK.setDebug(true);
        // Clearing the log first stops a line from an earlier check from ending the wait at once.
        ShadowLog.clear();
        test.initSdk();
        FennoLorSDK.checkNeedUpdata();
        // Either a dialog appears or the log line marks a reply that offered nothing; without the
        // second case the wait would not end when no update is offered.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null || logged("LogUtil", "code = 0"));
        return ShadowDialog.getLatestDialog();
    }

    @After
    public void quiet() {
        FennoLorSDK.setDebug(false);
    }

    @Test
    public void anOlderVersionOffersTheDownload() {
        Dialog dialog = check(this, 2, false);
        assertEquals(FennoLorSDK.getResourceString("info_check_update_tip"),
                ((TextView) dialog.findViewById(FennoLorSDK.getResourceId("txt_tip"))).getText());
        // The sure button has to start a VIEW intent for the download URL and close the dialog.
        dialog.findViewById(FennoLorSDK.getResourceId("button_sure")).performClick();
        Intent view = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(URL, view.getDataString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void theCurrentVersionOrABadSignatureOffersNothing() {
        // Newest 1 equals the installed version, and newest 2 with a bad signature is treated the
        // same, so neither shows a dialog.
        assertNull(check(this, 1, false));
        assertNull(check(this, 2, true));
    }

    @Test
    public void cancelEndsTheProcess() throws Exception {
        // The probe clicks cancel after printing "clicking cancel", so the check expects its JVM
        // to end there, before it can print "still running".
        ChildProcess.assertEndsTheProcess(CheckUpdateCancelProbe.class, "clicking cancel");
    }

    @Test
    public void aReplyWithoutItsCodeTellsTheGameThereIsNoUpdate() {
        // A reply of "{}" has no code, and the listener then hears code 0 with empty info, the
        // same as no update.
        new CheckUpdateResponse(game, 1, (code, info) -> heard.add(code + " " + info)).onResponse("{}");
        assertEquals("[0 ]", heard.toString());
    }
}
