package com.fennolor.sdk.plugin;

import org.junit.Test;

/** Run in a JVM of its own by CheckUpdateTest: cancelling the update ends that JVM. */
public class CheckUpdateCancelProbe extends SdkTestBase {
    @Test
    public void cancel() {
        android.app.Dialog dialog = CheckUpdateTest.check(this, 2, false);
        System.out.println("clicking cancel");
        dialog.findViewById(FennoLorSDK.getResourceId("button_cancel")).performClick();
        System.out.println("still running");
    }
}
