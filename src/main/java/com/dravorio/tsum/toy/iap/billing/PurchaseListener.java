package com.dravorio.tsum.toy.iap.billing;

/**
 * The activity's side of billing, used by PurchaseHandler.
 */
public interface PurchaseListener {
    BillingManager getBillingManager();

    void onPurchaseSuccess(String sku);

    void notifyBillingManagerReady();
}
