/*
 * Tests pay through Google Play and Flexion against unpaid billing stubs whose products come from
 * system properties, plus price lookup, the 20-id limit, Flexion item details and cancelling an
 * unpaid bill. Each test uses the Game activity so that purchase results reach
 * FennoLorSDK.handleActivityResult; reset clears the properties and test services and turns
 * Flexion mode off so the next test starts in Google mode. Pay and item listeners append "code
 * bill order" or "code info" lines to got, which next() takes in order: 10 is an unpaid purchase
 * reported as cancelled and 8 a paid one the server checked. Flexion tests run with
 * ZLSDKApplication and restart the app with showType set to flexion.
 */
package com.fennolor.sdk.plugin;

import static com.fennolor.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.android.vending.billing.PlayBilling;
import com.android.vending.billing.UnpaidPlayBillingService;
import com.fennolor.googlebillingv3.GoogleBillingV3GetPriceCallback;
import com.fennolor.googlebillingv3.GoogleBillingV3PayActivity;
import com.flexionmobile.sdk.Flexion;
import com.flexionmobile.sdk.billing.ItemType;
import com.flexionmobile.sdk.billing.OnPurchaseFinishedCallback;
import com.flexionmobile.sdk.billing.Purchase;
import com.flexionmobile.sdk.billing.UnpaidBillingService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stubserver.AccountServer.Bill;

/** Google Play and Flexion pay, prices, item details and bill cancelling (J17-J20). */
public class PayTest extends SdkTestBase {
    /** A game activity that hands its activity results to the SDK, as a game must. */
    public static class Game extends Activity {
        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Without this forwarding, the purchase result started with request code 1009 would
            // never reach the SDK.
            FennoLorSDK.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Before
    public void startGame() {
        // The two stubs read products in different forms: "gems=$0.99" for Play, and
        // "gems=Gems:0.99 USD" with a title for Flexion.
        System.setProperty(UnpaidPlayBillingService.PRODUCTS_PROPERTY, "gems=$0.99,gold=$4.99");
        System.setProperty(UnpaidBillingService.PRODUCTS_PROPERTY, "gems=Gems:0.99 USD,gold=Gold:4.99 USD");
        // The game is built here so that every purchase starts from an activity that forwards
        // results.
        game = Robolectric.buildActivity(Game.class).setup().get();
    }

    @After
    public void reset() {
        // One test sets gms.available to false; clearing it keeps Play services available for the
        // rest.
        System.clearProperty("gms.available");
        System.clearProperty(UnpaidPlayBillingService.PRODUCTS_PROPERTY);
        System.clearProperty(UnpaidBillingService.PRODUCTS_PROPERTY);
        PlayBilling.setServiceForTests(null);
        Flexion.setBillingServiceForTests(null);
        // FlexionUtils is a single instance whose Flexion flag would otherwise carry into the next
        // test.
        FlexionUtils.getInstance().setIsFlexion(false);
    }

    /** What the pay and item listeners heard. */
    private final List<String> got = new ArrayList<String>();

    private void pay(String amount) {
        // Everything but the amount is fixed, so each test varies only the amount and the login
        // state.
        FennoLorSDK.pay(game, "gems", "o1", amount, "USD", "s1", "https://game.test/cb", "r1", "x",
                (code, bill, order) -> got.add(code + " " + bill + " " + order));
    }

    /** Runs the purchase screen that pay started and hands its result to the game. */
    private void runPlayPurchase() {
        // The pay screen is started for a result, so the test waits for it and checks request code
        // 1009.
        idleUntil(() -> shadowOf(game).peekNextStartedActivityForResult() != null);
        IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(1009, started.requestCode);
        // The purchase activity is built from the started intent and run until it finishes, then
        // its result code and intent are delivered to the game, which forwards them to the SDK.
        Activity play = Robolectric.buildActivity(GoogleBillingV3PayActivity.class, started.intent).setup().get();
        idleUntil(play::isFinishing);
        shadowOf(game).receiveResult(started.intent, shadowOf(play).getResultCode(), shadowOf(play).getResultIntent());
    }

    private String next() {
        // Taking the first entry keeps results in arrival order across calls.
        idleUntil(() -> !got.isEmpty());
        return got.remove(0);
    }

    @Test
    public void unpaidGooglePlayPurchaseReachesTheGameAsCancelled() {
        loginAsGuest();
        pay("3");
        runPlayPurchase();
        Bill bill = server.bills().get(0);
        // An unpaid purchase reaches the game as code 10, and the server's bill stays unpaid with
        // pay type googlepay.
        assertEquals("10 " + bill.billId() + " o1", next());
        assertEquals("googlepay unpaid", bill.payType() + " " + bill.state());
    }

    @Test
    public void paidGooglePlayPurchaseIsCheckedByTheServerAndConsumed() throws Exception {
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        // A fresh RSA key pair is made and its public key given to the server, so the signature
        // made below can be verified there.
        server.setGooglePlayPublicKey(Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()));
        List<String> consumed = new ArrayList<String>();
        PlayBilling.setServiceForTests(new UnpaidPlayBillingService() {
            @Override
            public void launchPurchaseFlow(Activity activity, String productId, String payload, PurchaseListener l) {
                try {
                    // The purchase data carries the payload as developerPayload and the token "t-"
                    // plus payload; it is signed with SHA1withRSA over its UTF-8 bytes.
                    String data = new JSONObject().put("productId", productId).put("developerPayload", payload)
                            .put("purchaseToken", "t-" + payload).toString();
                    Signature signer = Signature.getInstance("SHA1withRSA");
                    signer.initSign(keys.getPrivate());
                    signer.update(data.getBytes("UTF-8"));
                    String signature = Base64.getEncoder().encodeToString(signer.sign());
                    post(() -> l.onPurchaseFinished(OK, data, signature));
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }

            @Override
            public void consume(String token, ConsumeListener l) {
                // Records each consumed token so the test can check that exactly one purchase was
                // consumed.
                consumed.add(token);
                post(() -> l.onConsumed(OK));
            }
        });
        loginAsGuest();
        pay("3");
        runPlayPurchase();
        Bill bill = server.bills().get(0);
        // A paid purchase reaches the game as code 8 and the server marks the bill paid.
        assertEquals("8 " + bill.billId() + " o1", next());
        assertEquals("paid", server.bill(bill.billId()).state());
        // The consumed token is "t-" plus the bill id, so the payload sent to Play was the bill
        // id.
        assertEquals(Arrays.asList("t-" + bill.billId()), consumed);
    }

    @Test
    public void payRefusesWithoutLoginOrWithBadFields() {
        initSdk();
        FennoLorSDK.logout();
        pay("3");
        // After logout, pay shows the no-user error instead of starting a purchase.
        assertEquals(string("error_pay_nouser"), dialogText("txt_error"));
        loginAsGuest();
        // An empty callback URL is refused as a parameter error.
        FennoLorSDK.pay(game, "gems", "o1", "3", "USD", "s1", "", "r1", "x", (c, b, o) -> { });
        assertEquals(string("parameter_error"), dialogText("txt_error"));
        // Resetting the dialogs makes the next check read the dialog from the "1.5" pay rather
        // than the previous one.
        ShadowDialog.reset();
        pay("1.5");
        assertEquals(string("parameter_error"), dialogText("txt_error"));
        // None of the refused calls created a bill on the server.
        assertTrue(server.bills().isEmpty());
    }

    @Test
    public void withoutPlayServicesItsErrorShowsAndNothingIsBought() {
        System.setProperty("gms.available", "false");
        loginAsGuest();
        pay("3");
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Google Play services is missing on this device.",
                shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // With Play services missing, its error dialog shows and no purchase screen is started.
        assertNull(shadowOf(game).getNextStartedActivityForResult());
    }

    @Test
    public void billingResponseCodesWithATipShowIt() {
        initSdk();
        String[] tips = {"service_unavailable", "billing_unavailable", "item_unavailable", "developer_error", "", "already_owned", "not_owned"};
        // Codes 2 to 8 map to tips[code - 2], for example code 5 to "googlepay_developer_error";
        // code 6 is skipped since its tip entry is empty.
        for (int code = 2; code <= 8; code++) {
            if (code == 6) {
                continue;
            }
            // The result is handed straight to the SDK with request code 1009 and result code
            // 1010, as if the purchase screen had returned it.
            FennoLorSDK.handleActivityResult(1009, 1010, new Intent().putExtra("google_pay_result_code", 0)
                    .putExtra("google_pay_response_code", code));
            assertEquals(string("googlepay_" + tips[code - 2]), dialogText("txt_error"));
        }
    }

    @Test
    public void pricesOfKnownProducts() {
        loginAsGuest();
        Map<String, String> prices = new HashMap<String, String>();
        FennoLorSDK.getProductPrice(game, new HashSet<String>(Arrays.asList("gems", "gold")),
                new GoogleBillingV3GetPriceCallback() {
                    @Override
                    public void onSuccess(Map<String, String> p) {
                        prices.putAll(p);
                    }

                    @Override
                    public void onFailed(int responseCode) {
                        throw new AssertionError(responseCode);
                    }
                });
        idleUntil(() -> !prices.isEmpty());
        // Prices come back exactly as set in the Play products property.
        assertEquals(Map.of("gems", "$0.99", "gold", "$4.99"), prices);
    }

    @Test
    public void moreThan20ProductIdsAreRefused() {
        loginAsGuest();
        Set<String> ids = new HashSet<String>();
        // 21 distinct ids, one more than the 20 allowed.
        for (int i = 0; i < 21; i++) {
            ids.add("p" + i);
        }
        // A null callback is enough here because the refusal shows as a dialog.
        FennoLorSDK.getProductPrice(game, ids, null);
        assertEquals(string("parameter_error"), dialogText("txt_error"));
    }

    @Test
    public void cancellingTheUnpaidGooglePlayBill() {
        loginAsGuest();
        pay("3");
        runPlayPurchase();
        // The cancelled purchase's result is taken so the bill exists before cancelling.
        next();
        FennoLorSDK.isSDKShowing("flexionpay", "other");
        // The bill must end cancelled with cancel type user, the reason given with googlepay, not
        // other.
        FennoLorSDK.isSDKShowing("googlepay", "user");
        Bill bill = server.bills().get(0);
        idleUntil(() -> server.bill(bill.billId()).state().equals("cancelled"));
        assertEquals("user", server.bill(bill.billId()).cancelType());
    }

    /** Starts the app in Flexion mode: showType=flexion in the manifest's meta-data. */
    private void startFlexionMode() {
        Application app = RuntimeEnvironment.getApplication();
        // Writes showType=flexion into the package's meta-data, then reruns the application's
        // onCreate so the setting is read again.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("showType", "flexion");
        app.onCreate();
        // Idling the main looper runs the work that onCreate posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void flexionPay() {
        FennoLorSDK.flexionPay(game, "gems", "o1", "3", "USD", "s1", "https://game.test/cb", "r1", "x",
                (code, bill, order) -> got.add(code + " " + bill + " " + order));
    }

    @Test
    @Config(application = ZLSDKApplication.class)
    public void unpaidFlexionPurchaseIsCancelledAndTheLoginShowsNoGoogleButton() {
        startFlexionMode();
        initSdk();
        FennoLorSDK.start(game);
        Activity login = Robolectric.buildActivity(ZLFirstLoginNewActivity.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        // In Flexion mode the selection screen has no Google button but keeps the Facebook one.
        assertNull(login.findViewById(FennoLorSDK.getResourceId("button_google_login")));
        assertNotNull(login.findViewById(FennoLorSDK.getResourceId("button_facebook_login")));
        loginAsGuest();
        flexionPay();
        String result = next();
        Bill bill = server.bills().get(0);
        // An unpaid Flexion purchase also reaches the game as code 10, with the bill left unpaid
        // under flexionpay.
        assertEquals("10 " + bill.billId() + " o1", result);
        assertEquals("flexionpay unpaid", bill.payType() + " " + bill.state());
    }

    @Test
    @Config(application = ZLSDKApplication.class)
    public void paidFlexionPurchaseIsCheckedAndConsumed() {
        UnpaidBillingService paid = new UnpaidBillingService() {
            @Override
            public void launchPurchaseFlow(Activity a, String id, ItemType t, String payload, OnPurchaseFinishedCallback c) {
                // The paid stub succeeds with the token "t-" plus the payload.
                post(() -> c.onSuccess(new Purchase(id, "t-" + payload, payload, "sig")));
            }
        };
        // The paid service is installed before the app restarts in Flexion mode.
        Flexion.setBillingServiceForTests(paid);
        startFlexionMode();
        loginAsGuest();
        flexionPay();
        String result = next();
        Bill bill = server.bills().get(0);
        assertEquals("8 " + bill.billId() + " o1", result);
        assertEquals("paid", server.bill(bill.billId()).state());
        // Consumption is waited for separately, since it need not be done when the result arrives.
        idleUntil(() -> !paid.getConsumedTokens().isEmpty());
        assertEquals(Arrays.asList("t-" + bill.billId()), paid.getConsumedTokens());
    }

    @Test
    public void flexionPayOutsideFlexionModeIsRefused() {
        loginAsGuest();
        flexionPay();
        // In Google mode, flexionPay is refused with the missing pay type error.
        assertEquals(string("error_nothave_paytype"), dialogText("txt_error"));
    }

    @Test
    @Config(application = ZLSDKApplication.class)
    public void flexionItemDetailsAndAnUnsupportedType() {
        startFlexionMode();
        loginAsGuest();
        HashMap<String, String> params = new HashMap<String, String>();
        // Type 0 asks for the comma-separated products; their title and price come from the
        // Flexion products property.
        params.put("type", "0");
        params.put("productNos", "gems,gold");
        FlexionUtils.getInstance().getItemDetails(game, params, (code, info) -> got.add(code + " " + info));
        String details = next();
        assertTrue(details, details.startsWith("0 ") && details.contains("\"id\":\"gems\",\"title\":\"Gems\"")
                && details.contains("\"id\":\"gold\",\"title\":\"Gold\",\"description\":\"Gold\",\"price\":\"4.99 USD\""));
        params.put("type", "2");
        FlexionUtils.getInstance().getItemDetails(game, params, (code, info) -> got.add(code + " " + info));
        // Type 2 is unsupported; idling the main looper lets its toast show before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("The operation is not supported", ShadowToast.getTextOfLatestToast());
    }
}
