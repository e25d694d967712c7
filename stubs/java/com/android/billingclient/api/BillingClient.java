// Stand-in for the Google Play Billing client 1.x: no store here; it answers UNPAID unless a test sets a purchase or SKU details.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {

    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public @interface BillingResponse {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
    }

    // sku type -> sku -> purchase a test offers; sku type -> purchases owned
    private static final Map<String, Map<String, Purchase>> testPurchases = new HashMap<>();
    private static final Map<String, List<Purchase>> owned = new HashMap<>();
    private static final List<SkuDetails> testSkuDetails = new ArrayList<>();

    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is ignored, while the Play library's builder uses it to reach the Play Store
     * service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public static void setTestPurchase(String skuType, Purchase purchase) {
        testPurchases.computeIfAbsent(skuType, k -> new HashMap<>()).put(purchase.getSku(), purchase);
    }

    public static void setTestSkuDetails(List<SkuDetails> details) {
        testSkuDetails.clear();
        testSkuDetails.addAll(details);
    }

    public static void resetForTest() {
        testPurchases.clear();
        owned.clear();
        testSkuDetails.clear();
    }

    private static void post(Runnable action) {
        new Handler(Looper.getMainLooper()).post(action);
    }

    private static List<Purchase> ownedOf(String skuType) {
        return owned.computeIfAbsent(skuType, k -> new ArrayList<>());
    }

    /**
     * Always posts OK and never calls onBillingServiceDisconnected, where the Play library reports
     * whether the Play Store service connected.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(BillingResponse.OK);
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
    }

    /**
     * Shows no purchase screen and returns OK at once, then posts USER_CANCELED unless a test
     * offered this SKU, where the Play library reports the user's choice.
     */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        Map<String, Purchase> offered = testPurchases.get(params.getSkuType());
        Purchase purchase = offered == null ? null : offered.get(params.getSku());
        post(() -> {
            if (purchase == null) {
                listener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null);
                return;
            }
            List<Purchase> ownedPurchases = ownedOf(params.getSkuType());
            if (!ownedPurchases.contains(purchase)) {
                ownedPurchases.add(purchase);
            }
            listener.onPurchasesUpdated(BillingResponse.OK, new ArrayList<>(Collections.singletonList(purchase)));
        });
        return BillingResponse.OK;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> found = new ArrayList<>();
        for (SkuDetails details : testSkuDetails) {
            if (params.getSkusList().contains(details.getSku())) {
                found.add(details);
            }
        }
        post(() -> responseListener.onSkuDetailsResponse(BillingResponse.OK, found));
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(BillingResponse.OK, new ArrayList<>(ownedOf(skuType)));
    }

    public void consumeAsync(String purchaseToken, ConsumeResponseListener consumeListener) {
        post(() -> {
            for (List<Purchase> purchases : owned.values()) {
                purchases.removeIf(p -> purchaseToken.equals(p.getPurchaseToken()));
            }
            consumeListener.onConsumeResponse(BillingResponse.OK, purchaseToken);
        });
    }
}
