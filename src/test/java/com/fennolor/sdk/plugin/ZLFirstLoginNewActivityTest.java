/*
 * Tests the selection screen: every login button is refused until the agreement box is ticked,
 * repeated taps on the logo toggle debug mode, the close button ends the SDK's screens, and the
 * floating bar's hide button removes the bar from the window manager.
 */
package com.fennolor.sdk.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.fennolor.sdk.plugin.floatView.SpringView;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

public class ZLFirstLoginNewActivityTest extends SdkTestBase {

    private ZLFirstLoginNewActivity startSelection() {
        initSdk();
        return openSelection();
    }

    @Test
    public void everyLoginNeedsTheAgreement() {
        ZLFirstLoginNewActivity selection = startSelection();
        // The box starts ticked, so this click clears it and every login below is refused.
        click(selection, "checkbox_agreement");
        for (String button : new String[] {"button_facebook_login", "button_google_login", "button_guest_login",
                "button_fennolor_login"}) {
            // Clears earlier toasts so latestToast reads only this button's message.
            ShadowToast.reset();
            click(selection, button);
            // The button id is the failure message, showing which button let the login through.
            assertEquals(button, string("error_need_agree_service"), latestToast());
        }
        // Ticking the box again lets the Fennolor button open the login screen.
        click(selection, "checkbox_agreement");
        click(selection, "button_fennolor_login");
        next(selection, ZLLoginNewActivity.class);
    }

    @Test
    public void tappingTheLogoTurnsDebugOnAndOff() {
        FennoLorSDK.setDebug(false);
        // click_times is static and survives between tests, so it is reset before the counting
        // starts.
        ReflectionHelpers.setStaticField(ZLFirstLoginNewActivity.class, "click_times", 0);
        ZLFirstLoginNewActivity selection = startSelection();
        View version = view(selection, "txt_version_type");
        // Ten taps leave the version text hidden. The eleventh shows it and turns debug on, and
        // three more hide it and turn debug off.
        for (int i = 0; i < 10; i++) {
            click(selection, "img_logo");
        }
        assertEquals(View.INVISIBLE, version.getVisibility());
        click(selection, "img_logo");
        assertEquals(View.VISIBLE, version.getVisibility());
        assertTrue(FennoLorSDK.isDebug());
        click(selection, "img_logo");
        click(selection, "img_logo");
        click(selection, "img_logo");
        assertEquals(View.INVISIBLE, version.getVisibility());
        assertFalse(FennoLorSDK.isDebug());
    }

    @Test
    public void closeClearsTheSdkScreens() {
        ZLFirstLoginNewActivity selection = startSelection();
        assertTrue(FennoLorSDK.isSDKShowing());
        click(selection, "button_close");
        assertTrue(selection.isFinishing());
        assertFalse(FennoLorSDK.isSDKShowing());
    }

    @Test
    public void theFloatingBarsHideButtonRemovesTheBar() {
        loginAsGuest();
        FennoLorSDK.showToolBar();
        ShadowWindowManagerImpl windowManager = Shadow.extract(game.getWindowManager());
        List<View> windows = windowManager.getViews();
        // The bar is the newest view added to the window manager.
        SpringView bar = (SpringView) windows.get(windows.size() - 1);
        // The bar has three children, and the third is its hide button.
        assertEquals(3, bar.getChildCount());
        bar.getChildAt(2).performClick();
        assertFalse(windowManager.getViews().contains(bar));
        FennoLorSDK.hideToolBar();
    }
}
