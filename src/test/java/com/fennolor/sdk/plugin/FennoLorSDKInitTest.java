/*
 * Tests FennoLorSDK.init: a good init reports code 10000 with info 0, stores a signature expiry in
 * the future and loads the hidden platforms into ZLUIConfig. Each bad parameter gives -10002 and a
 * toast; a dead server is skipped for the next in the list; and when every server is dead the
 * listener hears -9999 with the last index. Replies without their code are tried by calling the
 * response handlers directly.
 */
package com.fennolor.sdk.plugin;

import static com.fennolor.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fennolor.sdk.constant.HttpConstant;
import com.fennolor.sdk.plugin.UI.ZLUIConfig;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class FennoLorSDKInitTest extends SdkTestBase {

    @Test
    public void initConnectsFetchesTheSignatureAndTheHiddenPlatforms() {
        server.setHiddenPlatforms("vk");
        initSdk();
        assertEquals("[10000 0]", heard.toString());
        // The saved signature life is a time in seconds, so it is compared with the current time
        // divided by 1000.
        long expiry = Long.parseLong(FennoLorSDK.mAccountInfo.getSaveSignLife());
        assertTrue(expiry > System.currentTimeMillis() / 1000);
        // The hidden platform list is filled by a later reply, so it is polled for.
        idleUntil(() -> ZLUIConfig.getInstance().getHidePlatformList().contains("vk"));
    }

    @Test
    public void badParametersAreRefused() {
        // The four calls each break one input: an empty app id, an empty URL list, a null host
        // list and a null activity; each must give the same error line.
        FennoLorSDK.init(game, (code, info) -> heard.add(code + " " + info), "", server.appKey(),
                new ArrayList<String>(Arrays.asList(server.url())), new ArrayList<String>(Arrays.asList("h")));
        FennoLorSDK.init(game, (code, info) -> heard.add(code + " " + info), server.appId(), server.appKey(),
                new ArrayList<String>(), new ArrayList<String>(Arrays.asList("h")));
        FennoLorSDK.init(game, (code, info) -> heard.add(code + " " + info), server.appId(), server.appKey(),
                new ArrayList<String>(Arrays.asList(server.url())), null);
        FennoLorSDK.init(null, (code, info) -> heard.add(code + " " + info), server.appId(), server.appKey(),
                new ArrayList<String>(Arrays.asList(server.url())), new ArrayList<String>(Arrays.asList("h")));
        assertEquals(Collections.nCopies(4, "-10002 init sdk params error!"), heard);
        assertEquals(game.getString(game.getResources().getIdentifier("init_sdk_error", "string", game.getPackageName())),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aDeadServerIsSkippedForTheNextOne() throws Exception {
        init(deadUrl(), server.url());
        idleUntil(() -> !FennoLorSDK.getLocalSignature().isEmpty());
        // Index 1 is the second URL, the live server.
        assertEquals(1, HttpConstant.getZlSvrIndex());
        assertEquals(server.url(), HttpConstant.getZlSvrUrl());
    }

    @Test
    public void allServersDeadReportsTheLastIndex() throws Exception {
        init(deadUrl(), deadUrl());
        idleUntil(() -> heard.size() == 2);
        // The connect line "10000 0" comes first; -9999 follows with 1, the index of the last dead
        // server.
        assertEquals("[10000 0, -9999 1]", heard.toString());
    }

    @Test
    public void signatureAndConfigRepliesWithoutTheirCodeTellTheGameTheSignatureFailed() {
        // No init runs here, so the listener is set directly for the handlers to report to.
        FennoLorSDK.mListener = (code, info) -> heard.add(code + " " + info);
        new GetSignResponse(game, null).onResponse("{}");
        new GetUIConfigResponse(game).onResponse("{}");
        // Only the signature handler reports; the UI config handler adds no line for a reply
        // without its code.
        assertEquals("[-10000 getSignaInf call back error!]", heard.toString());
    }
}
