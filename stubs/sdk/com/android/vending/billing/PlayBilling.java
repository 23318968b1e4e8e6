/**
 * Stand-in for Google Play in-app billing's entry point (not the real library): connect gives an
 * UnpaidPlayBillingService, which never takes a payment, unless a test has put its own service in
 * place with setServiceForTests.
 */
package com.android.vending.billing;

import android.content.Context;

public final class PlayBilling {
    private static PlayBillingService serviceForTests;

    private PlayBilling() {
    }

    public static synchronized PlayBillingService connect(Context context) {
        return serviceForTests != null ? serviceForTests : new UnpaidPlayBillingService();
    }

    /**
     * Tests only: from now on connect gives service (null: an UnpaidPlayBillingService again).
     */
    public static synchronized void setServiceForTests(PlayBillingService service) {
        serviceForTests = service;
    }
}
