/**
 * Stand-in for the Facebook SDK's AccessToken (not the real SDK): a user id and token, and the
 * current token, whose changes are reported to the tracking AccessTokenTrackers.
 */
package com.facebook;

public final class AccessToken {
    private static AccessToken current;

    private final String token;
    private final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    /** Names the user but leaves the token out, so it can be logged. */
    @Override
    public String toString() {
        return "{AccessToken userId:" + userId + "}";
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return current;
    }

    /** Makes token current (null: none) and tells the tracking trackers if it changed. */
    public static void setCurrentAccessToken(AccessToken token) {
        AccessToken old;
        synchronized (AccessToken.class) {
            old = current;
            current = token;
        }
        if (old != token) {
            AccessTokenTracker.notifyTrackers(old, token);
        }
    }
}
