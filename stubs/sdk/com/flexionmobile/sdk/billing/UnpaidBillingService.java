/**
 * Stand-in for the Flexion SDK's billing service (not the real SDK) that never takes a payment.
 * Billing is supported for both item types, every purchase flow ends in onUserCanceled, nothing is
 * owned, and consuming succeeds and is remembered (getConsumedTokens). Callbacks come later, on
 * the main thread. Tests may subclass it to answer otherwise (see Flexion.setBillingServiceForTests).
 *
 * Setting: getItemDetails answers from the system property {@code flexion.products}, a comma
 * separated list of "id=Title:amount CURRENCY", e.g. "coins_100=100 Coins:0.99 USD,coins_500=500
 * Coins:4.99 USD" (read on every call; the title also serves as description; ids not listed are
 * left out of the answer). A malformed entry gives onError with DEVELOPER_ERROR.
 */
package com.flexionmobile.sdk.billing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UnpaidBillingService implements FlexionBillingServiceAsync {
    /** System property with the products getItemDetails knows. */
    public static final String PRODUCTS_PROPERTY = "flexion.products";

    private final List<String> consumedTokens = new ArrayList<String>();

    @Override
    public void isBillingSupported(final ItemType itemType, final OnQueryBillingSupportedCallback callback) {
        post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(itemType);
            }
        });
    }

    @Override
    public void launchPurchaseFlow(Activity activity, String itemId, ItemType itemType, String developerPayload,
            final OnPurchaseFinishedCallback callback) {
        post(new Runnable() {
            @Override
            public void run() {
                callback.onUserCanceled();
            }
        });
    }

    @Override
    public void getPurchases(final ItemType itemType, List<String> itemIds,
            final OnQueryGetPurchasesFinishedCallback callback) {
        post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(itemType, new HashMap<String, Purchase>());
            }
        });
    }

    @Override
    public void getItemDetails(final ItemType itemType, List<String> itemIds,
            final OnQueryItemDetailsFinishedCallback callback) {
        final Map<String, Item> items = new LinkedHashMap<String, Item>();
        String badEntry = null;
        for (String entry : System.getProperty(PRODUCTS_PROPERTY, "").split(",")) {
            entry = entry.trim();
            if (entry.isEmpty()) {
                continue;
            }
            int equals = entry.indexOf('=');
            int colon = entry.lastIndexOf(':');
            String[] price = entry.substring(colon + 1).trim().split(" +");
            if (equals <= 0 || colon < equals || price.length != 2) {
                badEntry = entry;
                break;
            }
            String id = entry.substring(0, equals).trim();
            String title = entry.substring(equals + 1, colon).trim();
            long micros;
            try {
                micros = new BigDecimal(price[0]).movePointRight(6).longValueExact();
            } catch (ArithmeticException | NumberFormatException e) {
                badEntry = entry;
                break;
            }
            if (itemIds.contains(id)) {
                items.put(id, new Item(id, itemType, title, title, price[0] + " " + price[1], price[1], micros));
            }
        }
        final String error = badEntry == null ? null : "Bad " + PRODUCTS_PROPERTY + " entry: " + badEntry;
        post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    callback.onError(new BillingError(BillingError.ResponseType.DEVELOPER_ERROR, error));
                } else {
                    callback.onSuccess(itemType, items);
                }
            }
        });
    }

    @Override
    public void consumePurchase(String purchaseToken, final OnConsumeFinishedCallback callback) {
        synchronized (consumedTokens) {
            consumedTokens.add(purchaseToken);
        }
        post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess();
            }
        });
    }

    /** The tokens of the purchases consumed so far, oldest first. */
    public List<String> getConsumedTokens() {
        synchronized (consumedTokens) {
            return Collections.unmodifiableList(new ArrayList<String>(consumedTokens));
        }
    }

    /** Runs r on the main thread, after the current call has returned. */
    protected void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
