package com.fennolor;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Helpers shared by the jobs' tests.
 */
public final class TestSupport {
    private TestSupport() {
    }

    /**
     * Whether a log line of tag containing text was written since the logs were last cleared.
     */
    public static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.tag.equals(tag) && item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs the main looper, its clock keeping pace with real time, until condition holds: for
     * replies that arrive from other threads and for the SDK's timers.
     */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
