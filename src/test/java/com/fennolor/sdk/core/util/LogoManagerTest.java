/*
 * Tests LogoManager's logo screen in landscape. The logo dialog shows for its configured time,
 * then it is dismissed and the finish callback runs once. A missing image or a zero time finishes
 * at once. Each test resets the singleton by reflection and gives it a new activity.
 */
package com.fennolor.sdk.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.fennolor.SdkTestRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(SdkTestRunner.class)
@Config(qualifiers = "land")
public class LogoManagerTest {
    private LogoManager logo;
    private int finished;

    @Before
    public void freshManager() throws Exception {
        // Clears the private static instance so each test gets a new manager with no state from
        // earlier tests.
        Field instance = LogoManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        logo = LogoManager.getInstance();
        logo.setActivity(Robolectric.buildActivity(Activity.class).setup().get());
    }

    @Test
    public void theLogoShowsForItsTimeThenFinishesOnce() {
        // 2000 is the display time in milliseconds that the steps below count toward.
        logo.setLogoConfig("logo.png", null, 2000, 0xFF000000);
        logo.showLogo(() -> finished++);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(0, finished);

        // After 1999 ms nothing has finished; one more millisecond reaches 2000, so finish runs
        // once and the dialog is dismissed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1999));
        assertEquals(0, finished);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(1, finished);
        assertFalse(dialog.isShowing());

        // A second showLogo on the same manager does not call finish again; the count stays 1.
        logo.showLogo(() -> finished++);
        assertEquals(1, finished);
    }

    @Test
    public void withoutAnImageOrATimeItFinishesAtOnce() throws Exception {
        // "missing.png" cannot be loaded, so finish runs at once even with 2000 ms set.
        logo.setLogoConfig("missing.png", null, 2000, 0);
        logo.showLogo(() -> finished++);
        assertEquals(1, finished);

        // A new manager for the second case; the counter carries on, so it reaches 2.
        freshManager();
        logo.setLogoConfig("logo.png", null, 0, 0);
        logo.showLogo(() -> finished++);
        assertEquals(2, finished);
    }
}
