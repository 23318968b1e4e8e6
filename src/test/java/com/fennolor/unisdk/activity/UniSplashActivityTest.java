/*
 * Runs UniSplashActivity's storage permission flow under Robolectric. Shadows grant or deny the
 * permission, set whether a rationale is due, record requests and started activities, and keep the
 * latest dialog. Each path ends with an intent of action unisdk.intent.action.MAIN and the splash
 * finishing. That happens at once when the permission is granted; otherwise it follows an
 * explanation dialog, a request, and a result under request code 102. A refused dialog follows a
 * denial only when a rationale is due.
 */
package com.fennolor.unisdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;

import com.fennolor.SdkTestRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(SdkTestRunner.class)
public class UniSplashActivityTest {
    private static final String STORAGE = "android.permission.READ_EXTERNAL_STORAGE";
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    private void assertGameStarted(UniSplashActivity splash) {
        // The newest started intent comes first.
        assertEquals("unisdk.intent.action.MAIN", shadowOf(splash).getNextStartedActivity().getAction());
        assertTrue(splash.isFinishing());
    }

    private AlertDialog latestDialog() {
        // Dialogs may be shown by queued main-thread work, so the looper is idled before the
        // latest one is read.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Idling runs whatever the click posts, such as the next dialog or the permission request.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void grantedPermissionEntersTheGameAtOnce() {
        shadowOf(app).grantPermissions(STORAGE);
        UniSplashActivity splash = Robolectric.buildActivity(UniSplashActivity.class).setup().get();
        assertGameStarted(splash);
        assertNull(ShadowAlertDialog.getLatestDialog());
    }

    @Test
    public void explainRequestThenGrantEntersTheGame() {
        shadowOf(app).denyPermissions(STORAGE);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        ActivityController<UniSplashActivity> controller = Robolectric.buildActivity(UniSplashActivity.class).setup();
        UniSplashActivity splash = controller.get();

        AlertDialog explain = latestDialog();
        assertEquals("Permission request", shadowOf(explain).getTitle());
        assertTrue(shadowOf(explain).getMessage().toString()
                .endsWith("Storage: keeps your device id and game data."));
        click(explain, DialogInterface.BUTTON_POSITIVE);
        // The explanation's positive button requests the storage permission.
        assertEquals(STORAGE, shadowOf(splash).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(app).grantPermissions(STORAGE);
        // 0 is PackageManager.PERMISSION_GRANTED; the shadow grants the permission too, so the
        // app's own check agrees with the result.
        splash.onRequestPermissionsResult(102, new String[]{STORAGE}, new int[]{0});
        assertGameStarted(splash);
    }

    @Test
    public void refusalShowsRefusedDialogWhoseButtonsGoBackOrEnter() {
        shadowOf(app).denyPermissions(STORAGE);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        UniSplashActivity splash = Robolectric.buildActivity(UniSplashActivity.class).setup().get();
        click(latestDialog(), DialogInterface.BUTTON_POSITIVE);

        // A result of another request code is not this flow's.
        splash.onRequestPermissionsResult(103, new String[]{STORAGE}, new int[]{-1});
        assertFalse(splash.isFinishing());

        // -1 is PackageManager.PERMISSION_DENIED; with a rationale due, a denial under code 102
        // shows the refused dialog.
        splash.onRequestPermissionsResult(102, new String[]{STORAGE}, new int[]{-1});
        AlertDialog refused = latestDialog();
        assertEquals("Permission", shadowOf(refused).getTitle());
        assertEquals(app.getString(com.fennolor.unisdk.R.string.permission_refuse_notice),
                shadowOf(refused).getMessage().toString());

        // "Back" returns to the explanation, which asks again.
        click(refused, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Permission request", shadowOf(latestDialog()).getTitle());
        click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        // A second denial brings the refused dialog back, and its positive button is clicked next.
        splash.onRequestPermissionsResult(102, new String[]{STORAGE}, new int[]{-1});

        // "Enter game" completes with the permission still refused.
        click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertGameStarted(splash);
        assertEquals(-1, app.checkSelfPermission(STORAGE));
    }

    @Test
    public void firstLaunchWithoutRationaleExplainsRequestsThenEntersTheGame() {
        shadowOf(app).denyPermissions(STORAGE);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, false);
        UniSplashActivity splash = Robolectric.buildActivity(UniSplashActivity.class).setup().get();
        // Even with no rationale due, the explanation dialog comes first.
        AlertDialog explain = latestDialog();
        assertEquals("Permission request", shadowOf(explain).getTitle());
        click(explain, DialogInterface.BUTTON_POSITIVE);
        assertEquals(STORAGE, shadowOf(splash).getLastRequestedPermission().requestedPermissions[0]);

        // Refused with no rationale: the game starts with the permission still refused.
        splash.onRequestPermissionsResult(102, new String[]{STORAGE}, new int[]{-1});
        assertGameStarted(splash);
    }
}
