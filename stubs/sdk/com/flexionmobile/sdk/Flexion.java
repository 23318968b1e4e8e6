/**
 * Stand-in for the Flexion SDK's entry point (not the real SDK): createBillingService gives an
 * UnpaidBillingService, which never takes a payment, unless a test has put its own service in
 * place with setBillingServiceForTests.
 */
package com.flexionmobile.sdk;

import android.content.Context;

import com.flexionmobile.sdk.billing.FlexionBillingServiceAsync;
import com.flexionmobile.sdk.billing.UnpaidBillingService;

public final class Flexion {
    private static FlexionBillingServiceAsync serviceForTests;

    private Flexion() {
    }

    public static synchronized FlexionBillingServiceAsync createBillingService(Context context) {
        return serviceForTests != null ? serviceForTests : new UnpaidBillingService();
    }

    /**
     * Tests only: from now on createBillingService gives service (null: an UnpaidBillingService
     * again). Services already created are not replaced.
     */
    public static synchronized void setBillingServiceForTests(FlexionBillingServiceAsync service) {
        serviceForTests = service;
    }
}
