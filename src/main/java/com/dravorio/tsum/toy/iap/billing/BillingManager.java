/*
 * Wraps one BillingClient, and the constructor connects at once. On an OK setup it tells the
 * UpdatesListener that setup has finished. Each request (purchase flow, SKU query, consume or
 * owned-purchases query) goes through executeServiceRequest. That method runs the request at once
 * while connected, or reconnects first and runs it only if the new setup answers OK. Purchase
 * results, consumes and owned purchases all come back through the UpdatesListener, while the
 * connection callbacks update mIsServiceConnected and mBillingClientResponseCode.
 */
package com.dravorio.tsum.toy.iap.billing;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponse;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Connects the billing client and reports setup, purchases and consumes to the UpdatesListener.
 */
public class BillingManager implements PurchasesUpdatedListener {

    private final Activity mActivity;
    private final UpdatesListener mUpdatesListener;
    private BillingClient mBillingClient;
    private boolean mIsServiceConnected;
    /**
     * Holds SERVICE_DISCONNECTED until the first setup answer, then the latest setup code, whether
     * OK or not.
     */
    private int mBillingClientResponseCode = BillingResponse.SERVICE_DISCONNECTED;

    public BillingManager(Activity activity, UpdatesListener updatesListener) {
        mActivity = activity;
        mUpdatesListener = updatesListener;
        mBillingClient = BillingClient.newBuilder(activity).setListener(this).build();
        startServiceConnection(new Runnable() {
            @Override
            public void run() {
                mUpdatesListener.onBillingClientSetupFinished();
            }
        });
    }

    @Override
    public void onPurchasesUpdated(int resultCode, List<Purchase> purchases) {
        // A cancelled or failed flow reports no purchases, which ends a pending purchase as failed.
        mUpdatesListener.onPurchasesUpdated(resultCode == BillingResponse.OK ? purchases : null);
    }

    /**
     * The flow's outcome arrives later in onPurchasesUpdated, not from this call.
     */
    public void initiatePurchaseFlow(final String skuId, final String billingType) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                BillingFlowParams params = BillingFlowParams.newBuilder().setSku(skuId).setType(billingType).build();
                mBillingClient.launchBillingFlow(mActivity, params);
            }
        });
    }

    public void querySkuDetailsAsync(final String itemType, final List<String> skuList,
                                     final SkuDetailsResponseListener listener) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(itemType).build();
                mBillingClient.querySkuDetailsAsync(params, listener);
            }
        });
    }

    public void consumeAsync(final String purchaseToken) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                // The listener reports the token and response code for success and failure alike,
                // so the UpdatesListener must check the code.
                mBillingClient.consumeAsync(purchaseToken, new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(int responseCode, String token) {
                        mUpdatesListener.onConsumeFinished(token, responseCode);
                    }
                });
            }
        });
    }

    /**
     * Reports the owned in-app products and subscriptions as one update.
     */
    public void queryPurchases() {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                // A type whose query fails or returns no list is skipped. If both fail, an empty
                // list is still reported rather than null, unlike a failed purchase flow.
                List<Purchase> purchases = new ArrayList<>();
                for (String type : new String[]{BillingClient.SkuType.INAPP, BillingClient.SkuType.SUBS}) {
                    Purchase.PurchasesResult result = mBillingClient.queryPurchases(type);
                    if (result.getResponseCode() == BillingResponse.OK && result.getPurchasesList() != null) {
                        purchases.addAll(result.getPurchasesList());
                    }
                }
                mUpdatesListener.onPurchasesUpdated(purchases);
            }
        });
    }

    public int getBillingClientResponseCode() {
        return mBillingClientResponseCode;
    }

    /**
     * Ends the connection only when the client is ready; a client that is not ready is kept as is.
     */
    public void destroy() {
        if (mBillingClient != null && mBillingClient.isReady()) {
            mBillingClient.endConnection();
            mBillingClient = null;
        }
    }

    private void startServiceConnection(final Runnable executeOnSuccess) {
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int billingResponseCode) {
                // Stored before the OK check, so a failed setup code stays readable through
                // getBillingClientResponseCode.
                mBillingClientResponseCode = billingResponseCode;
                if (billingResponseCode == BillingResponse.OK) {
                    mIsServiceConnected = true;
                    // On a non-OK setup the callback never runs, so a request that was waiting on
                    // this connection is dropped and nothing reaches the listener.
                    if (executeOnSuccess != null) {
                        executeOnSuccess.run();
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Only clears the flag; the next request reconnects through executeServiceRequest.
                mIsServiceConnected = false;
            }
        });
    }

    /**
     * Each call made while disconnected starts its own connection attempt with its own callback.
     */
    private void executeServiceRequest(Runnable runnable) {
        if (mIsServiceConnected) {
            runnable.run();
        } else {
            startServiceConnection(runnable);
        }
    }
}
