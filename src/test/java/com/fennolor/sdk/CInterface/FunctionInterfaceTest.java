/*
 * Tests FunctionInterface, the engine-facing calls, through a CInterface bridge over a Robolectric
 * activity. Each test gets a fresh activity and bridge whose onAction records what reaches the
 * engine. The tests cover handler lookup and dispatch, checkPermission answered at once or later,
 * interleaved permission requests, and exitProcess in a separate JVM.
 */
package com.fennolor.sdk.CInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.fennolor.ChildProcess;
import com.fennolor.SdkTestRunner;
import com.tencent.bugly.crashreport.CrashReport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(SdkTestRunner.class)
public class FunctionInterfaceTest {
    private static final String CAMERA = "android.permission.CAMERA";
    private static final String AUDIO = "android.permission.RECORD_AUDIO";
    private Activity game;
    private final List<String> engineMessages = new ArrayList<String>();

    @Before
    public void createBridge() {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // The instance is not kept; later steps reach it through CInterface.currentCInterface, and
        // its onAction fills engineMessages.
        new CInterface(game) {
            @Override
            public void onAction(String actionName, HashMap<String, String> params) {
                // Recorded as, e.g., "onCheckPermissionResult android.permission.CAMERA true".
                engineMessages.add(actionName + " " + params.get("permission") + " " + params.get("bGranted"));
            }
        };
    }

    private static HashMap<String, String> params(String... keysAndValues) {
        HashMap<String, String> map = new HashMap<String, String>();
        // Expects key, value pairs; an odd count throws ArrayIndexOutOfBoundsException on the last
        // key.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    @Test
    public void engineCallsReachTheirHandlers() {
        for (String name : new String[] {"bugly", "getPackageName", "exitProcess", "checkPermission"}) {
            assertTrue(FunctionInterface.hasHandler(name, null));
        }
        // share has no handler, and calling it returns "" below.
        assertFalse(FunctionInterface.hasHandler("share", null));

        // setUserData stores role=knight, which CrashReport.getUserData then reads back.
        FunctionInterface.action("bugly", params("action", "setUserData", "userkey", "role", "uservalue", "knight"));
        assertEquals("knight", CrashReport.getUserData("role"));
        assertEquals("com.fennolor.unisdk", FunctionInterface.action("getPackageName", params()));
        assertEquals("", FunctionInterface.action("share", params()));
    }

    @Test
    public void checkPermissionAnswersNowAndLaterThroughTheEngine() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(CAMERA);
        // Without dorequest, a denied permission answers "false" and sends nothing to the engine.
        assertEquals("false", FunctionInterface.action("checkPermission", params("permission", CAMERA)));
        assertTrue(engineMessages.isEmpty());

        // With dorequest "true", the answer is still "false" now, but a system request for the
        // permission is made; the engine hears later.
        assertEquals("false", FunctionInterface.action("checkPermission",
                params("permission", CAMERA, "dorequest", "true")));
        assertEquals(CAMERA, shadowOf(game).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
        // The test delivers the result itself by request code, as the system's result callback
        // would, after granting the permission.
        CInterface.currentCInterface.permission_handler.OnPermissionResult(
                shadowOf(game).getLastRequestedPermission().requestCode);
        assertEquals("[onCheckPermissionResult " + CAMERA + " true]", engineMessages.toString());

        // Already granted: the answer comes at once.
        assertEquals("true", FunctionInterface.action("checkPermission",
                params("permission", CAMERA, "dorequest", "true")));
        // An already granted permission also sends a message to the engine, taking the count from
        // 1 to 2.
        assertEquals(2, engineMessages.size());
    }

    @Test
    public void concurrentRequestsEachGetTheirOwnAnswer() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(CAMERA, AUDIO);
        FunctionInterface.action("checkPermission", params("permission", CAMERA, "dorequest", "true"));
        // Each request gets its own code, and each result is matched to its permission by that
        // code.
        int cameraCode = shadowOf(game).getLastRequestedPermission().requestCode;
        FunctionInterface.action("checkPermission", params("permission", AUDIO, "dorequest", "true"));
        int audioCode = shadowOf(game).getLastRequestedPermission().requestCode;

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
        CInterface.currentCInterface.permission_handler.OnPermissionResult(cameraCode);
        assertEquals("[onCheckPermissionResult " + CAMERA + " true]", engineMessages.toString());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(AUDIO);
        CInterface.currentCInterface.permission_handler.OnPermissionResult(audioCode);
        assertEquals("[onCheckPermissionResult " + CAMERA + " true, onCheckPermissionResult " + AUDIO + " true]",
                engineMessages.toString());
    }

    @Test
    public void exitProcessFinishesTheActivityAndEndsTheProcess() throws Exception {
        // Runs in a separate JVM because exitProcess ends the process; the probe's shutdown hook
        // prints "finishing=true" if the activity was finishing.
        ChildProcess.assertEndsTheProcess(ExitProcessProbe.class, "finishing=true");
    }
}
