/**
 * Stand-in for Google Play in-app billing (not the real library) that never takes a payment: the
 * purchase flow of a known product ends with USER_CANCELED (of an unknown one, ITEM_UNAVAILABLE),
 * nothing is owned, so consuming answers ITEM_NOT_OWNED. Listeners are called later, on the main
 * thread. Tests may subclass it to answer otherwise (see PlayBilling.setServiceForTests).
 *
 * Setting: the products are those of the system property {@code googleplay.products}, a comma
 * separated list of "id=price", the price as shown, e.g. "coins_100=$0.99,coins_500=$4.99" (read on
 * every call). getPrices leaves out ids not listed; a malformed entry gives DEVELOPER_ERROR.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UnpaidPlayBillingService implements PlayBillingService {
    /** System property with the products and their prices. */
    public static final String PRODUCTS_PROPERTY = "googleplay.products";

    @Override
    public void getPrices(List<String> productIds, final PricesListener listener) {
        final Map<String, String> products = products();
        final Map<String, String> prices = new LinkedHashMap<String, String>();
        if (products != null) {
            for (String id : productIds) {
                if (products.containsKey(id)) {
                    prices.put(id, products.get(id));
                }
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onPrices(products == null ? DEVELOPER_ERROR : OK, prices);
            }
        });
    }

    @Override
    public void launchPurchaseFlow(Activity activity, String productId, String developerPayload,
            final PurchaseListener listener) {
        Map<String, String> products = products();
        final int code = products == null ? DEVELOPER_ERROR
                : products.containsKey(productId) ? USER_CANCELED : ITEM_UNAVAILABLE;
        post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseFinished(code, null, null);
            }
        });
    }

    @Override
    public void consume(String purchaseToken, final ConsumeListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumed(ITEM_NOT_OWNED);
            }
        });
    }

    /** The products of the setting, id to price; null if an entry is malformed. */
    protected Map<String, String> products() {
        Map<String, String> products = new LinkedHashMap<String, String>();
        for (String entry : System.getProperty(PRODUCTS_PROPERTY, "").split(",")) {
            if (entry.trim().isEmpty()) {
                continue;
            }
            int equals = entry.indexOf('=');
            if (equals <= 0) {
                return null;
            }
            products.put(entry.substring(0, equals).trim(), entry.substring(equals + 1).trim());
        }
        return products;
    }

    /** Runs r on the main thread, after the current call has returned. */
    protected void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
