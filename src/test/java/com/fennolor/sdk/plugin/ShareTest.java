/*
 * Tests that shareGameAppWithType opens the Facebook and VK share dialogs with the game's link.
 * Each test counts the dialogs the platform libraries have recorded before its calls, so entries
 * left by other tests do not matter. A request missing a required parameter opens nothing. For VK,
 * type 3002 shares the link alone, while 3000 also attaches an image fetched from imageUrl, served
 * here by a local HTTP server.
 */
package com.fennolor.sdk.plugin;

import static com.fennolor.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.sun.net.httpserver.HttpServer;
import com.vk.sdk.dialogs.VKShareDialog;

import org.junit.Test;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** J22: sharing the game on Facebook and VK. */
public class ShareTest extends ThirdTestBase {

    /**
     * Builds a complete set of share parameters; tests remove one key from a copy to make an
     * incomplete request.
     */
    private static Map<String, String> params(String imageUrl) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("title", "Fennolor");
        params.put("description", "Come and play");
        params.put("targetUrl", "https://game.fennolor.test/play");
        params.put("imageUrl", imageUrl);
        return params;
    }

    @Test
    public void facebookSharesTheLink() {
        initSdk();
        // Baseline count, so the assertions only look at dialogs shown during this test.
        int shown = ShareDialog.getShownContents().size();
        Map<String, String> missing = params("https://game.fennolor.test/logo.png");
        missing.remove("title");
        // The title-less request goes first; the count below rises by one, not two, so this call
        // showed nothing.
        FennoLorSDK.shareGameAppWithType(missing, "facebook", 3002);
        FennoLorSDK.shareGameAppWithType(params("https://game.fennolor.test/logo.png"), "facebook", 3002);
        List<?> contents = ShareDialog.getShownContents();
        assertEquals(shown + 1, contents.size());
        assertEquals("https://game.fennolor.test/play",
                ((ShareLinkContent) contents.get(shown)).getContentUrl().toString());
    }

    @Test
    public void vkSharesTheLinkAndADownloadedImage() throws Exception {
        // Serves the app's own logo so the downloaded image is a real PNG.
        byte[] png = Files.readAllBytes(Paths.get("src/main/assets/logo.png"));
        // Port 0 binds a free loopback port, which is read back when building imageUrl.
        HttpServer images = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        images.createContext("/logo.png", exchange -> {
            // The declared length matches the body exactly, so the client reads the whole image.
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        images.start();
        try {
            String imageUrl = "http://127.0.0.1:" + images.getAddress().getPort() + "/logo.png";
            initSdk();
            int shown = VKShareDialog.getShownDialogs().size();
            Map<String, String> missing = params(imageUrl);
            missing.remove("targetUrl");
            // Without targetUrl this call opens no dialog, which is why the wait below expects
            // only two new ones.
            FennoLorSDK.shareGameAppWithType(missing, "vk", 3000);
            FennoLorSDK.shareGameAppWithType(params(imageUrl), "vk", 3002);
            FennoLorSDK.shareGameAppWithType(params(imageUrl), "vk", 3000);
            // Waits because the 3000 share downloads its image before showing. The 3002 link
            // dialog therefore comes first, at index shown.
            idleUntil(() -> VKShareDialog.getShownDialogs().size() == shown + 2);
            VKShareDialog link = VKShareDialog.getShownDialogs().get(shown);
            VKShareDialog image = VKShareDialog.getShownDialogs().get(shown + 1);
            assertEquals("https://game.fennolor.test/play", link.getLinkUrl());
            assertEquals("Come and play", link.getText());
            // Type 3002 carries no image; the 3000 dialog below does.
            assertNull(link.getImage());
            assertEquals("https://game.fennolor.test/play", image.getLinkUrl());
            assertNotNull(image.getImage());
        } finally {
            // stop(0) closes the server immediately, even if an assertion failed.
            images.stop(0);
        }
    }
}
