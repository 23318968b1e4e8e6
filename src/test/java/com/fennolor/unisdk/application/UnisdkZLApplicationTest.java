/*
 * Checks the start-up of UnisdkZLApplication, the runner's default application here, from its log
 * lines and toasts. Kochava, Adjust and AppsFlyer are set up from the manifest meta-data. A
 * missing Kochava id stops only Kochava. FennoLorSDK.applicationOnCreate sets up Kochava from its
 * argument even when the manifest has no meta-data.
 */
package com.fennolor.unisdk.application;

import static com.fennolor.TestSupport.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;

import com.fennolor.SdkTestRunner;
import com.fennolor.sdk.plugin.FennoLorSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(SdkTestRunner.class)
public class UnisdkZLApplicationTest {

    @Test
    public void startConfiguresKochavaAdjustAndAppsFlyerFromTheMetaData() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof UnisdkZLApplication);
        assertTrue(logged("Kochava", "configured for kofennolor-example"));
        assertTrue(logged("Adjust", "fennolorexample in sandbox"));
        assertTrue(logged("AppsFlyer", "with dev key FennolorExampleKey"));
    }

    @Test
    public void missingKochavaIdToastsAndOtherKeysStillStart() {
        Application app = RuntimeEnvironment.getApplication();
        // Edits the meta-data bundle that the package manager hands out, then reruns onCreate so
        // the changed values are read; clearing the log first leaves only this run's lines for
        // logged.
        Bundle metaData = shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        metaData.remove("kochavaId");
        metaData.putString("adjustModel", "Sandbox");
        ShadowLog.clear();

        app.onCreate();

        assertEquals("sdk初始化失败，读取kochavaId错误！", ShadowToast.getTextOfLatestToast());
        assertFalse(logged("Kochava", "configured"));
        // Only exactly "sandbox" selects the sandbox.
        assertTrue(logged("Adjust", "fennolorexample in production"));
        assertTrue(logged("AppsFlyer", "FennolorExampleKey"));
    }

    @Test
    public void kochavaStartsWhenTheManifestHasNoMetaData() {
        Application app = RuntimeEnvironment.getApplication();
        // With the meta-data gone, the Kochava id can come only from the applicationOnCreate
        // argument.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = null;
        ShadowLog.clear();

        FennoLorSDK.applicationOnCreate(app, "kofennolor-example", 4);

        assertTrue(logged("Kochava", "configured for kofennolor-example"));
    }
}
