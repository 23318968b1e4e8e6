/*
 * Run in a separate JVM by ChildProcess. It creates the bridge for an activity and adds a shutdown
 * hook that prints whether the activity is finishing. It then calls exitProcess and prints "still
 * running" only if that call returns.
 */
package com.fennolor.sdk.CInterface;

import android.app.Activity;

import com.fennolor.SdkTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.HashMap;

/**
 * Run in a JVM of its own by FunctionInterfaceTest: exitProcess ends that JVM.
 */
@RunWith(SdkTestRunner.class)
public class ExitProcessProbe {
    @Test
    public void exitProcess() {
        final Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        new CInterface(game);
        // The hook runs while the JVM exits, so it can still report the activity's state after
        // exitProcess.
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                System.out.println("finishing=" + game.isFinishing());
            }
        });
        FunctionInterface.action("exitProcess", new HashMap<String, String>());
        System.out.println("still running");
    }
}
