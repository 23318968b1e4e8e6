/**
 * Stand-in for the Facebook SDK's AppInviteDialog (not the real SDK): there is no invite screen
 * here, so show keeps each invite in memory, where a test reads it with getShownInvites.
 */
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.share.model.AppInviteContent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppInviteDialog {
    private static final List<AppInviteContent> SHOWN = new ArrayList<AppInviteContent>();

    private AppInviteDialog() {
    }

    public static boolean canShow() {
        return true;
    }

    public static void show(Activity activity, AppInviteContent content) {
        synchronized (SHOWN) {
            SHOWN.add(content);
        }
    }

    /** Every invite shown so far, oldest first. */
    public static List<AppInviteContent> getShownInvites() {
        synchronized (SHOWN) {
            return Collections.unmodifiableList(new ArrayList<AppInviteContent>(SHOWN));
        }
    }
}
