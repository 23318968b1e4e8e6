package com.fennolor;

import org.robolectric.shadows.ShadowLog;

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
}
