package com.dravorio.tsum.toy.iap.billing;

import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * What BillingManager reports: setup, purchases and consumes.
 */
public interface UpdatesListener {
    void onBillingClientSetupFinished();

    void onConsumeFinished(String token, int result);

    void onPurchasesUpdated(List<Purchase> purchases);
}
