/**
 * Stand-in for Google Play services' GoogleApiAvailability (not the real library).
 *
 * Setting: Google Play services counts as available unless the system property
 * {@code gms.available} is "false" (e.g. -Dgms.available=false, or System.setProperty in a test;
 * it is read on every call). Then isGooglePlayServicesAvailable answers
 * ConnectionResult.SERVICE_MISSING, getErrorDialog gives a plain AlertDialog that says so, and
 * getErrorResolutionPendingIntent gives null: there is no store here to resolve it.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;

public class GoogleApiAvailability {
    /** System property that makes Google Play services unavailable when "false". */
    public static final String AVAILABLE_PROPERTY = "gms.available";

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        boolean available = !"false".equalsIgnoreCase(System.getProperty(AVAILABLE_PROPERTY));
        return available ? ConnectionResult.SUCCESS : ConnectionResult.SERVICE_MISSING;
    }

    /** Null for SUCCESS; otherwise an unshown dialog with one OK button that closes it. */
    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
        if (errorCode == ConnectionResult.SUCCESS) {
            return null;
        }
        String message = errorCode == ConnectionResult.SERVICE_MISSING
                ? "Google Play services is missing on this device."
                : "Google Play services is not available (error " + errorCode + ").";
        return new AlertDialog.Builder(activity)
                .setTitle("Google Play services")
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    /** Always null: nothing here can resolve the error. */
    public PendingIntent getErrorResolutionPendingIntent(Context context, int errorCode, int requestCode) {
        return null;
    }
}
