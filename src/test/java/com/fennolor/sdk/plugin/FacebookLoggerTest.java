/*
 * Checks that the game's Facebook events, events with a sum, and purchases reach AppEventsLogger
 * and that bad ones are refused. Three good events and one good purchase are logged, then an empty
 * event name twice and a negative amount once; the logger's recorded lists must grow by exactly
 * three events and one purchase. Sizes are read before the calls so that only this test's entries
 * are checked.
 */
package com.fennolor.sdk.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.facebook.appevents.AppEventsLogger;

import org.junit.Test;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/** J23: the game's events and purchases logged through Facebook. */
public class FacebookLoggerTest extends SdkTestBase {

    @Test
    public void eventsSumsAndPurchasesReachTheLoggerAndBadOnesAreRefused() {
        initSdk();
        // Only entries past these counts belong to this test.
        int events = AppEventsLogger.getLoggedEvents().size();
        int purchases = AppEventsLogger.getLoggedPurchases().size();
        Map<String, String> level = Collections.singletonMap("level", "3");
        FennoLorSDK.addLoggerWihtFaceBook("tutorial", level);
        FennoLorSDK.addLoggerWihtFaceBookToalNum("gold", level, 25.5);
        // A null parameter map is still logged; the int 4 arrives as a sum of 4.0.
        FennoLorSDK.addLoggerWihtFaceBookToalNum("gems", null, 4);
        FennoLorSDK.addLoggerWihtFaceBookPurchese(4.5f, "USD", level);
        // These three calls, two with empty names and one with a negative amount, must add
        // nothing.
        FennoLorSDK.addLoggerWihtFaceBook("", level);
        FennoLorSDK.addLoggerWihtFaceBookToalNum("", level, 1);
        FennoLorSDK.addLoggerWihtFaceBookPurchese(-1f, "USD", level);

        List<AppEventsLogger.Event> logged = AppEventsLogger.getLoggedEvents().subList(events, AppEventsLogger.getLoggedEvents().size());
        assertEquals(3, logged.size());
        assertEquals("tutorial", logged.get(0).name);
        // An event logged without a sum has no valueToSum at all, not zero.
        assertNull(logged.get(0).valueToSum);
        assertEquals("3", logged.get(0).parameters.getString("level"));
        assertEquals("gold", logged.get(1).name);
        assertEquals(25.5, logged.get(1).valueToSum, 0);
        assertEquals("3", logged.get(1).parameters.getString("level"));
        assertEquals("gems", logged.get(2).name);
        assertEquals(4, logged.get(2).valueToSum, 0);

        List<AppEventsLogger.Purchase> bought = AppEventsLogger.getLoggedPurchases();
        assertEquals(purchases + 1, bought.size());
        AppEventsLogger.Purchase purchase = bought.get(purchases);
        // The float 4.5f prints as "4.5", so amount, currency and parameter join to "4.5 USD 3".
        assertEquals("4.5 USD 3", purchase.amount + " " + purchase.currency + " " + purchase.parameters.getString("level"));
    }
}
