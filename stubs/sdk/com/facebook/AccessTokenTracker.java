/**
 * Stand-in for the Facebook SDK's AccessTokenTracker (not the real SDK): between startTracking and
 * stopTracking it is told each change of AccessToken's current token.
 */
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public abstract class AccessTokenTracker {
    private static final List<AccessTokenTracker> TRACKING = new ArrayList<AccessTokenTracker>();

    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

    public void startTracking() {
        synchronized (TRACKING) {
            if (!TRACKING.contains(this)) {
                TRACKING.add(this);
            }
        }
    }

    public void stopTracking() {
        synchronized (TRACKING) {
            TRACKING.remove(this);
        }
    }

    static void notifyTrackers(AccessToken oldAccessToken, AccessToken currentAccessToken) {
        List<AccessTokenTracker> trackers;
        synchronized (TRACKING) {
            trackers = new ArrayList<AccessTokenTracker>(TRACKING);
        }
        for (AccessTokenTracker tracker : trackers) {
            tracker.onCurrentAccessTokenChanged(oldAccessToken, currentAccessToken);
        }
    }
}
