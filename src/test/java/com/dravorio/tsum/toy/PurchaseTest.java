/*
 * Drives purchases through the static entry points of UnityPlayerActivity against the billing stub
 * and a served verification answer. A buy passes through the billing flow and the purchase
 * listener, then through one verification request whose JSON body the tests read. Each test checks
 * what that yields: PaymentSuccess or PaymentFailure messages to PaymentController, the
 * "iap_pack_count" preference, consumption, and the remove-ads unlock. Test purchases must be set
 * on BillingClient before launch so the stub can offer them.
 */
package com.dravorio.tsum.toy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.SkuType;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

public class PurchaseTest extends GameTestBase {

    private static Purchase purchase(String sku, String token, String order) throws Exception {
        // Holds only the three fields the Purchase stub reads, with an empty signature.
        return new Purchase("{\"productId\":\"" + sku + "\",\"purchaseToken\":\"" + token + "\",\"orderId\":\"" + order + "\"}", "");
    }

    private static int packs() {
        // Reads the granted pack count, which is 0 when the preference was never written.
        return MyApplication.appInstance.getPreferences().getInt("iap_pack_count", 0);
    }

    private static long count(String method, String text) {
        // Compares whole messages, so text "" counts only failures sent with empty text.
        return UnityPlayer.messages.stream().filter(message("PaymentController", method, text)::equals).count();
    }

    private JSONObject verified(int i) throws Exception {
        // The recorded body is a buffer that reading drains; clone() lets verified(i) be called
        // again, as the three reads of verified(0) below need.
        return new JSONObject(requests("").get(i).getBody().clone().readUtf8()).getJSONObject("data");
    }

    /** Creates the activity without letting the main looper run, so billing is not ready yet. */
    private void createOnly() {
        // Only create() runs, and controller and activity are set so a test can later continue the
        // same activity with start and resume.
        controller = Robolectric.buildActivity(UnityPlayerActivity.class,
                new Intent(Intent.ACTION_MAIN).setClass(MyApplication.appInstance, UnityPlayerActivity.class)).create();
        activity = controller.get();
    }

    @Test
    public void buyBeforeBillingIsReadyFailsAtOnce() {
        createOnly();
        UnityPlayerActivity.buyCredits("pack_1");
        // The failure is sent synchronously, before the looper runs the billing setup.
        assertEquals(1, count("PaymentFailure", ""));
        // Runs the setup the stub posted, so no task is left pending after the test.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void unpaidPurchaseFlowEndsInFailureAndGrantsNothing() {
        launch();
        // No test purchase is set, so the stub answers USER_CANCELED and nothing reaches
        // verification.
        UnityPlayerActivity.buyCredits("pack_1");
        waitForMessage("PaymentController", "PaymentFailure", "");
        settle(200);
        assertEquals(0, packs());
        assertEquals(0, requests("").size());
        assertEquals(0, count("PaymentSuccess", "pack_1"));
    }

    @Test
    public void consumableVerifiedOnceIsConsumedAndAddsItsPacks() throws Exception {
        serve("", "{\"data\":{\"consumptionState\":0}}");
        BillingClient.setTestPurchase(SkuType.INAPP, purchase("pack_2", "t1", "GPA.1"));
        launch();
        UnityPlayerActivity.buyCredits("pack_2");
        UnityPlayerActivity.buyCredits("pack_2"); // same token while it is under verification
        waitForMessage("PaymentController", "PaymentSuccess", "pack_2");
        settle(300);

        // The second buy with token t1 sends no second request.
        assertEquals(1, requests("").size());
        // productType "1" marks an in-app product; the subscription test below sees "2".
        assertEquals("1 pack_2 t1", verified(0).getString("productType") + " "
                + verified(0).getString("productId") + " " + verified(0).getString("productToken"));
        assertEquals(1, count("PaymentSuccess", "pack_2"));
        // pack_2 adds 3 packs, where pack_1 adds 1 in the order-id test.
        assertEquals(3, packs());
        // Consuming removed the purchase from the stub's owned list, so a fresh query finds none.
        assertTrue(BillingClient.newBuilder(activity).build().queryPurchases(SkuType.INAPP).getPurchasesList().isEmpty());
    }

    @Test
    public void otherConsumptionStateFailsAndMarksCheatingSoATimeoutFailsToo() throws Exception {
        // Any consumptionState other than 0 fails the purchase and logs it as cheating.
        serve("", "{\"data\":{\"consumptionState\":1}}");
        BillingClient.setTestPurchase(SkuType.INAPP, purchase("pack_1", "t2", "GPA.2"));
        BillingClient.setTestPurchase(SkuType.INAPP, purchase("pack_3", "t3", "GPA.3"));
        launch();
        UnityPlayerActivity.buyCredits("pack_1");
        waitForMessage("PaymentController", "PaymentFailure", "");
        // The label joins sku, token and order id with "@".
        assertTrue(ShadowLog.getLogsForTag("Analytics").stream()
                .anyMatch(l -> l.msg.startsWith("event key=verification value=cheating label=pack_1@t2@GPA.2")));

        new File(folder, ".json").delete(); // no answer: a Play order would count as paid, but not after cheating
        UnityPlayerActivity.buyCredits("pack_3");
        // pack_3 still reaches verification, but neither purchase earns a PaymentSuccess or packs.
        waitFor(() -> requests("").size() == 2);
        settle(300);
        assertEquals(0, count("PaymentSuccess", "pack_1") + count("PaymentSuccess", "pack_3"));
        assertEquals(0, packs());
    }

    @Test
    public void unansweredVerificationFollowsTheOrderIdRule() throws Exception {
        // Order ids "GPA.4" and "1234" differ only in form, so the two buys show how a missing
        // answer is judged.
        BillingClient.setTestPurchase(SkuType.INAPP, purchase("pack_1", "t4", "GPA.4"));
        BillingClient.setTestPurchase(SkuType.INAPP, purchase("pack_2", "t5", "1234"));
        launch();
        UnityPlayerActivity.buyCredits("pack_1"); // no answer, Play order id: paid
        waitForMessage("PaymentController", "PaymentSuccess", "pack_1");
        assertEquals(1, packs());

        serve("", "{\"data\":{\"consumptionState\":0}}");
        UnityPlayerActivity.buyCredits("pack_2"); // answer later than 5 s, other order id: failed
        shadowOf(Looper.getMainLooper()).idle();
        // Advancing the main looper clock by 5000 ms runs the verification timeout before the
        // answer arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertTrue(count("PaymentFailure", "") > 0);
        assertEquals(1, packs());
        // The late answer still comes in but grants nothing; packs stays 1.
        waitFor(() -> requests("").size() == 2);
        settle(300);
    }

    @Test
    public void verifiedSubscriptionUnlocksRemoveAdsAcrossRestartWithoutVerifyingAgain() throws Exception {
        // Subscriptions are judged by paymentState, where in-app products are judged by
        // consumptionState.
        serve("", "{\"data\":{\"paymentState\":1}}");
        BillingClient.setTestPurchase(SkuType.SUBS, purchase("vip_weekly", "t6", "GPA.6"));
        launch();
        assertFalse(UnityPlayerActivity.getRemoveAdsUnlocked());
        UnityPlayerActivity.startSubscription("vip_weekly");
        waitForMessage("PaymentController", "PaymentSuccess", "vip_weekly");
        assertTrue(UnityPlayerActivity.getRemoveAdsUnlocked());
        assertEquals("2", verified(0).getString("productType"));

        controller.pause().stop().destroy();
        // Relaunching builds a new billing client; the stub's owned list outlives it, so the query
        // returns the subscription.
        launch(); // the owned subscription comes back from the purchase query
        settle(300);
        assertTrue(UnityPlayerActivity.getRemoveAdsUnlocked());
        // Restoring the unlock sends no new verification request and no second PaymentSuccess.
        assertEquals(1, requests("").size());
        assertEquals(1, count("PaymentSuccess", "vip_weekly"));
    }

    @Test
    public void skuDetailsAreWhatBillingReturnedOnceReady() throws Exception {
        BillingClient.setTestSkuDetails(Arrays.asList(new SkuDetails("{\"productId\":\"pack_1\",\"price\":\"$0.99\"}"),
                new SkuDetails("{\"productId\":\"other\",\"price\":\"$9\"}")));
        createOnly();
        // Null while billing has not answered, since only create() ran.
        assertNull(UnityPlayerActivity.getSkuPrice("pack_1"));
        controller.start().resume().visible();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("$0.99", UnityPlayerActivity.getSkuPrice("pack_1"));
        assertEquals("pack_1", UnityPlayerActivity.getSkuDetails("pack_1").getSku());
        assertNull(UnityPlayerActivity.getSkuDetails("pack_2"));
        // The stub returns details only for requested SKUs, so "other" was never asked for and
        // stays unknown.
        assertNull(UnityPlayerActivity.getSkuPrice("other"));
        // "remove_ads" counts as a no-ads price SKU without any details loaded.
        assertTrue(UnityPlayerActivity.isNoAdsPriceSku("remove_ads"));
        assertFalse(UnityPlayerActivity.isNoAdsPriceSku("pack_1"));
        settle(200);
    }

    @Test
    public void purchaseSuccessReachesTheFacebookLogger() {
        launch();
        // The amount is passed as a string and logged with currency USD.
        UnityPlayerActivity.purchaseSuccess("pack_2", "2.99");
        assertTrue(ShadowLog.getLogsForTag("AppEventsLogger").stream()
                .anyMatch(l -> l.msg.startsWith("logPurchase amount=2.99 currency=USD")));
    }
}
