/**
 * Stand-in for the Facebook SDK's AppEventsLogger (not the real SDK): nothing is sent; every event
 * and purchase logged is kept in memory, in order, where a test reads it with getLoggedEvents and
 * getLoggedPurchases.
 */
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.List;

public class AppEventsLogger {
    /** A logged event; valueToSum is null when none was given, parameters when none were. */
    public static final class Event {
        public final String name;
        public final Double valueToSum;
        public final Bundle parameters;

        Event(String name, Double valueToSum, Bundle parameters) {
            this.name = name;
            this.valueToSum = valueToSum;
            this.parameters = parameters;
        }
    }

    /** A logged purchase; parameters is null when none were given. */
    public static final class Purchase {
        public final BigDecimal amount;
        public final Currency currency;
        public final Bundle parameters;

        Purchase(BigDecimal amount, Currency currency, Bundle parameters) {
            this.amount = amount;
            this.currency = currency;
            this.parameters = parameters;
        }
    }

    private static final List<Event> EVENTS = new ArrayList<Event>();
    private static final List<Purchase> PURCHASES = new ArrayList<Purchase>();

    private AppEventsLogger() {
    }

    public static void activateApp(Application application, String applicationId) {
        Log.d("AppEventsLogger", "stand-in activated app " + applicationId);
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
        record(new Event(eventName, null, null));
    }

    public void logEvent(String eventName, Bundle parameters) {
        record(new Event(eventName, null, copy(parameters)));
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        record(new Event(eventName, valueToSum, copy(parameters)));
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
        logPurchase(purchaseAmount, currency, null);
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency, Bundle parameters) {
        synchronized (PURCHASES) {
            PURCHASES.add(new Purchase(purchaseAmount, currency, copy(parameters)));
        }
    }

    /** Every event logged so far, oldest first. */
    public static List<Event> getLoggedEvents() {
        synchronized (EVENTS) {
            return Collections.unmodifiableList(new ArrayList<Event>(EVENTS));
        }
    }

    /** Every purchase logged so far, oldest first. */
    public static List<Purchase> getLoggedPurchases() {
        synchronized (PURCHASES) {
            return Collections.unmodifiableList(new ArrayList<Purchase>(PURCHASES));
        }
    }

    private static void record(Event event) {
        synchronized (EVENTS) {
            EVENTS.add(event);
        }
    }

    private static Bundle copy(Bundle parameters) {
        return parameters == null ? null : new Bundle(parameters);
    }
}
