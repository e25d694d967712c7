/*
 * Static helpers that load, show and check ads through the SDK's AdLoader, AdCache and
 * AdConfigManager for the Unity bridge. Loading, showing and the ready checks need
 * UnityPlayerActivity.sPlayerActivity and a network connection; without them they do nothing or
 * return false. Type 2 maps to 1002, and loads are throttled to one per 30-second window per
 * preference key.
 */
package com.dravorio.tsum.toy.adbridge;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

import com.dravorio.tsum.toy.UnityPlayerActivity;
import com.dravorio.tsum.toy.util.PrefsUtil;

import sdk.lib.ads.cache.AdCache;
import sdk.lib.ads.cache.AdLimits;
import sdk.lib.ads.config.AdConfigManager;
import sdk.lib.ads.config.model.AdEntry;
import sdk.lib.ads.loader.AdLoader;
import sdk.lib.common.util.NetworkUtil;

public class AdManager {
    /**
     * Writing 0 makes the next isLoadTimeExpired check for this key pass.
     */
    public static void resetLoadTime(String key) {
        PrefsUtil.putLong(getActivity(), key, 0L);
    }

    private static Activity getActivity() {
        return UnityPlayerActivity.sPlayerActivity;
    }

    /**
     * Type 2 has its own throttle key and always loads 1002; every other type shares
     * "last_ad_load_time" through preloadAd.
     */
    public static void loadAd(int adType) {
        if (getActivity() != null && NetworkUtil.isNetworkAvailable(getActivity())) {
            if (adType != 2) {
                preloadAd(adType);
            } else if (isLoadTimeExpired("last_ints_ad_load_time")) {
                new AdLoader(getActivity(), 1002).load();
                saveLoadTime("last_ints_ad_load_time");
            }
        }
    }

    public static boolean showAd(int adType) {
        if (getActivity() != null && NetworkUtil.isNetworkAvailable(getActivity())) {
            // Only type 2 is remapped here; other types reach AdLoader unchanged, whereas
            // isAdReady maps them to 1001.
            if (adType == 2) {
                adType = 1002;
            }
            return new AdLoader(getActivity(), adType).show(adType);
        }
        return false;
    }

    public static boolean isLoadAdOnVideoClose(int adType) {
        return true;
    }

    public static boolean isAdReady(int adType) {
        Activity activity = getActivity();
        if (activity == null) {
            return false;
        }
        if (!NetworkUtil.isNetworkAvailable(getActivity())) {
            return false;
        }
        if (adType != 2) {
            adType = 1001;
        } else {
            adType = 1002;
        }
        // A cached ad counts as ready; failing that, any config entry for the type is enough.
        if (AdCache.getCachedAd(adType) != null) {
            return true;
        }
        return AdConfigManager.getInstance().getEntry(adType) != null;
    }

    public static boolean isAdLoadedWhenShow(int adType) {
        return isAdReady(adType);
    }

    public static boolean isShowLoading(int adType) {
        if (getActivity() == null) {
            return false;
        }
        if (!NetworkUtil.isNetworkAvailable(getActivity())) {
            return false;
        }
        if (adType == 2) {
            adType = 1002;
        }
        AdEntry entry = AdConfigManager.getInstance().getEntry(adType);
        // True only for an entry whose platform is "am" and whose value exceeds the SDK minimum
        // for the type.
        return entry != null && entry.info != null && TextUtils.equals(entry.info.platform, "am") && entry.value > AdLimits.getMinValue(adType);
    }

    private static boolean isLoadTimeExpired(String key) {
        // Example: after a load saved at 100000 ms, calls up to 130000 ms are throttled and later
        // ones load again.
        return System.currentTimeMillis() - getLoadTime(key) > 30000;
    }

    private static void preloadAd(final int adType) {
        // Inside the window nothing loads; if an ad is already ready, Unity is told it loaded 3
        // seconds later instead.
        if (isLoadTimeExpired("last_ad_load_time")) {
            new AdLoader(getActivity(), adType).load();
            saveLoadTime("last_ad_load_time");
        } else if (isAdReady(adType)) {
            // new Handler() binds to the calling thread's Looper, which is the UI thread when the
            // call comes through LoadAdTask.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    UnityAdBridge.onAdLoaded(adType);
                }
            }, 3000L);
        }
    }

    private static void saveLoadTime(String key) {
        PrefsUtil.putLong(getActivity(), key, System.currentTimeMillis());
    }

    private static long getLoadTime(String key) {
        return PrefsUtil.getLong(getActivity(), key);
    }
}
