/*
 * Static SKU tables for the store. They say which SKUs are bought as in-app items or as
 * subscriptions, which are never consumed, which remove ads, which carry the no-ads price, and how
 * many packs a consumable grants. Callers look a SKU up in these lists or in getPackCount.
 */
package com.dravorio.tsum.toy.iap;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The store's SKUs. Consumable packs are verified and consumed; remove-ads and subscription SKUs
 * are non-consumable.
 */
public class PurchaseConfig {

    private static final List<String> IN_APP_SKUS = Arrays.asList(
            "pack_1", "pack_2", "pack_3", "pack_4", "pack_5", "remove_ads", "remove_ads_pack");
    private static final List<String> SUBSCRIPTION_SKUS = Arrays.asList("vip_weekly", "vip_monthly");
    private static final List<String> NON_CONSUMABLE_SKUS = Arrays.asList(
            "remove_ads", "remove_ads_pack", "vip_weekly", "vip_monthly");
    private static final List<String> REMOVE_ADS_SKUS = Arrays.asList(
            "remove_ads", "remove_ads_pack", "vip_weekly", "vip_monthly");
    private static final List<String> NO_ADS_PRICE_SKUS = Arrays.asList("remove_ads", "remove_ads_pack");
    private static final Map<String, Integer> PACK_COUNTS = new HashMap<>();

    static {
        PACK_COUNTS.put("pack_1", 1);
        PACK_COUNTS.put("pack_2", 3);
        PACK_COUNTS.put("pack_3", 6);
        PACK_COUNTS.put("pack_4", 12);
        PACK_COUNTS.put("pack_5", 25);
        // remove_ads_pack is the one SKU that both grants packs and appears in the non-consumable
        // and remove-ads lists.
        PACK_COUNTS.put("remove_ads_pack", 3);
    }

    /**
     * The lists are fixed-size Arrays.asList views returned directly, so every caller shares them
     * and add or remove throws.
     */
    public static List<String> getInAppSkus() {
        return IN_APP_SKUS;
    }

    public static List<String> getSubscriptionSkus() {
        return SUBSCRIPTION_SKUS;
    }

    public static List<String> getNonConsumableSkus() {
        return NON_CONSUMABLE_SKUS;
    }

    public static List<String> getRemoveAdsSkus() {
        return REMOVE_ADS_SKUS;
    }

    public static int getPackCount(String sku) {
        Integer count = PACK_COUNTS.get(sku);
        // A SKU without an entry gives 0, for example remove_ads or vip_weekly. So does null,
        // since HashMap accepts a null key.
        return count == null ? 0 : count;
    }

    public static boolean isNoAdsPriceSku(String sku) {
        return NO_ADS_PRICE_SKUS.contains(sku);
    }
}
