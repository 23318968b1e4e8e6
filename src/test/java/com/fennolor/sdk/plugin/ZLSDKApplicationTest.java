/*
 * Starts Robolectric with ZLSDKApplication as the application and reads what its start-up did from
 * the log and the Flexion flag: Adjust set up in sandbox, Kochava not configured, and Flexion left
 * off.
 */
package com.fennolor.sdk.plugin;

import static com.fennolor.TestSupport.logged;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fennolor.SdkTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(SdkTestRunner.class)
@Config(application = ZLSDKApplication.class)
public class ZLSDKApplicationTest {

    @Test
    public void startConfiguresAdjustAndLeavesFlexionOffWithoutShowType() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof ZLSDKApplication);
        assertTrue(logged("Adjust", "fennolorexample in sandbox"));
        assertFalse(logged("Kochava", "configured"));
        assertFalse(FlexionUtils.getInstance().is_flexion_flag);
    }
}
