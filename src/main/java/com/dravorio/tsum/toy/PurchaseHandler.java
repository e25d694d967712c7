/*
 * Turns billing updates into PaymentSuccess or PaymentFailure messages for the Unity
 * PaymentController object, and can check each purchase with UnityPlayerActivity.verifyIap first.
 * onPurchasesUpdated sends SKUs in PurchaseConfig's non-consumable list to verifyConsumable, which
 * finishes them directly. All other SKUs go to processPurchase, which consumes them and records
 * their SKU by token so that onConsumeFinished can finish them. The suspended and cheatDetected
 * flags are shared across purchases and change how later updates and timeouts are reported.
 */
package com.dravorio.tsum.toy;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.android.billingclient.api.Purchase;
import com.dravorio.tsum.toy.analytics.AnalyticsHelper;
import com.dravorio.tsum.toy.iap.PurchaseConfig;
import com.dravorio.tsum.toy.iap.billing.PurchaseListener;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PurchaseHandler implements com.dravorio.tsum.toy.iap.billing.UpdatesListener {

    private PurchaseListener billingListener;
    /**
     * Set by any onCheating and cleared by any onVerified; while it is true, a verification
     * timeout counts as a failure.
     */
    private boolean cheatDetected;
    /**
     * Maps purchase token to SKU for consumables waiting on consumeAsync; onConsumeFinished
     * reports failure for any token missing here.
     */
    private HashMap<String, String> pendingSkus;
    /**
     * Holds tokens already sent to verifyIap; nothing here removes them, so each token is verified
     * at most once per handler.
     */
    private ArrayList<String> pendingVerify;
    /**
     * While set, non-consumable purchases reach Unity and an empty purchase update counts as a
     * failure; sendPaymentFailure clears it, and so does finishing a non-consumable.
     */
    private boolean suspended;
    /**
     * Lazily loaded, persisted set of non-consumable tokens already handled.
     */
    private Set<String> consumedTokens;

    public interface VerifyCallback {
        void onCheating(String token, int why);
        void onTimeout(String token);
        void onVerified(String token, int why);
    }

    public PurchaseHandler(PurchaseListener billingListener) {
        this.billingListener = billingListener;
    }

    /**
     * Consumable SKUs always send PaymentSuccess, but a non-consumable sends it only while
     * suspended, and it then clears the flag; with suspended false, a non-consumable sends neither
     * the event nor the message.
     */
    private void consumePurchase(String skuDetails) {
        boolean contains = PurchaseConfig.getNonConsumableSkus().contains(skuDetails);
        if (suspended || !contains) {
            AnalyticsHelper.sendRealTimeEvents("pay", skuDetails, "consume");
            UnityPlayer.UnitySendMessage("PaymentController", "PaymentSuccess", skuDetails);
        }
        if (contains) {
            clearSuspended();
        }
    }

    private void finishPurchase(String skuDetails) {
        consumePurchase(skuDetails);
        this.billingListener.onPurchaseSuccess(skuDetails);
    }

    /**
     * Handles SKUs from the non-consumable list without consuming them; when verification is on,
     * they are finished only after verifyIap with type 2.
     */
    private void verifyConsumable(final String skuDetails, final String token, final String orderId) {
        if (!UnityPlayerActivity.sVerifyEnabled) {
            finishPurchase(skuDetails);
            return;
        }
        SharedPreferences prefs = MyApplication.appInstance.getPreferences();
        if (this.consumedTokens == null) {
            // copy, since the set returned by SharedPreferences must not be modified
            this.consumedTokens = new HashSet<>(prefs.getStringSet("iap_consumed_tokens", new HashSet<String>()));
        }
        // A token already recorded returns silently, so a repeated update for the same purchase is
        // ignored, even after a restart.
        if (this.consumedTokens.contains(token)) {
            return;
        }
        // The token is saved before verification starts, so it counts as handled even if
        // verification then fails or times out.
        this.consumedTokens.add(token);
        prefs.edit().putStringSet("iap_consumed_tokens", this.consumedTokens).apply();
        AnalyticsHelper.sendRealTimeEvents("verification", "check", skuDetails + "@" + token + "@" + orderId);
        UnityPlayerActivity.sPlayerActivity.verifyIap(2, skuDetails, token, new VerifyCallback() {
            @Override
            public void onVerified(String token, int why) {
                PurchaseHandler.this.finishPurchase(skuDetails);
                AnalyticsHelper.sendRealTimeEvents("verification", "valid", skuDetails + "@" + token + "@" + orderId + "@" + why);
                PurchaseHandler.this.cheatDetected = false;
            }

            @Override
            public void onCheating(String token, int why) {
                PurchaseHandler.this.sendPaymentFailure();
                PurchaseHandler.this.cheatDetected = true;
                AnalyticsHelper.sendRealTimeEvents("verification", "cheating", skuDetails + "@" + token + "@" + orderId + "@" + why);
            }

            @Override
            public void onTimeout(String token) {
                // A timeout succeeds only when no cheating has been seen and the order id is empty
                // or starts with "GPA"; any other order id fails.
                if (PurchaseHandler.this.cheatDetected || !(TextUtils.isEmpty(orderId) || orderId.startsWith("GPA"))) {
                    PurchaseHandler.this.sendPaymentFailure();
                    AnalyticsHelper.sendRealTimeEvents("verification", "timeout_as_fail", skuDetails + "@" + token + "@" + orderId);
                    return;
                }
                PurchaseHandler.this.finishPurchase(skuDetails);
                AnalyticsHelper.sendRealTimeEvents("verification", "timeout_as_succ", skuDetails + "@" + token + "@" + orderId);
            }
        });
    }

    @Override
    public void onConsumeFinished(String token, int why) {
        String skuDetails = null;
        // A purchase is finished only when the result code is zero and the token is in
        // pendingSkus; anything else sends PaymentFailure.
        if (why == 0 && this.pendingSkus != null) {
            skuDetails = this.pendingSkus.get(token);
        }
        if (skuDetails != null) {
            finishPurchase(skuDetails);
        } else {
            sendPaymentFailure();
        }
    }

    @Override
    public void onBillingClientSetupFinished() {
        this.billingListener.notifyBillingManagerReady();
    }

    @Override
    public void onPurchasesUpdated(List<Purchase> purchases) {
        String skusPurchased = "";
        // An empty or null update matters only while suspended, where it is reported as a failure.
        if (purchases == null || purchases.size() == 0) {
            if (this.suspended) {
                sendPaymentFailure();
                return;
            }
            return;
        }
        for (Purchase purchase : purchases) {
            String skuDetails = purchase.getSku();
            String token = purchase.getPurchaseToken();
            skusPurchased = skusPurchased + skuDetails + ",";
            if (PurchaseConfig.getNonConsumableSkus().contains(skuDetails)) {
                verifyConsumable(skuDetails, token, purchase.getOrderId());
            } else {
                processPurchase(skuDetails, token, purchase.getOrderId());
            }
        }
        if (!TextUtils.isEmpty(skusPurchased)) {
            AnalyticsHelper.sendRealTimeEvents("pay", "onPurchasesUpdated", skusPurchased);
        }
    }

    /**
     * With verification on, consumables reach pendingSkus and consumeAsync only after verifyIap
     * with type 1 accepts them or times out as a success.
     */
    public void processPurchase(final String skuDetails, final String token, final String orderId) {
        if (this.pendingSkus == null) {
            this.pendingSkus = new HashMap();
        }
        if (!UnityPlayerActivity.sVerifyEnabled) {
            // The mapping must exist before consumeAsync, because onConsumeFinished looks the SKU
            // up by token.
            this.pendingSkus.put(token, skuDetails);
            this.billingListener.getBillingManager().consumeAsync(token);
            return;
        }
        if (this.pendingVerify == null) {
            this.pendingVerify = new ArrayList();
        } else if (this.pendingVerify.contains(token)) {
            return;
        }
        this.pendingVerify.add(token);
        AnalyticsHelper.sendRealTimeEvents("verification", "check", skuDetails + "@" + token + "@" + orderId);
        UnityPlayerActivity.sPlayerActivity.verifyIap(1, skuDetails, token, new VerifyCallback() {
            @Override
            public void onVerified(String token, int why) {
                PurchaseHandler.this.pendingSkus.put(token, skuDetails);
                PurchaseHandler.this.billingListener.getBillingManager().consumeAsync(token);
                AnalyticsHelper.sendRealTimeEvents("verification", "valid", skuDetails + "@" + token + "@" + orderId + "@" + why);
                PurchaseHandler.this.cheatDetected = false;
            }

            @Override
            public void onCheating(String token, int why) {
                // The token is still consumed, but it is not put in pendingSkus, so
                // onConsumeFinished sends a second PaymentFailure.
                PurchaseHandler.this.billingListener.getBillingManager().consumeAsync(token);
                PurchaseHandler.this.sendPaymentFailure();
                AnalyticsHelper.sendRealTimeEvents("verification", "cheating", skuDetails + "@" + token + "@" + orderId + "@" + why);
                PurchaseHandler.this.cheatDetected = true;
            }

            @Override
            public void onTimeout(String token) {
                if (PurchaseHandler.this.cheatDetected || !(TextUtils.isEmpty(orderId) || orderId.startsWith("GPA"))) {
                    PurchaseHandler.this.billingListener.getBillingManager().consumeAsync(token);
                    PurchaseHandler.this.sendPaymentFailure();
                    AnalyticsHelper.sendRealTimeEvents("verification", "timeout_as_fail", skuDetails + "@" + token + "@" + orderId);
                    return;
                }
                PurchaseHandler.this.pendingSkus.put(token, skuDetails);
                PurchaseHandler.this.billingListener.getBillingManager().consumeAsync(token);
                AnalyticsHelper.sendRealTimeEvents("verification", "timeout_as_succ", skuDetails + "@" + token + "@" + orderId);
            }
        });
    }

    /**
     * Also clears suspended, so a following empty purchase update sends nothing.
     */
    public void sendPaymentFailure() {
        UnityPlayer.UnitySendMessage("PaymentController", "PaymentFailure", "");
        clearSuspended();
    }

    public void setSuspended() {
        this.suspended = true;
    }

    public void clearSuspended() {
        this.suspended = false;
    }
}
