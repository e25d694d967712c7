/*
 * Robolectric tests for the ad layer: UnityAdBridge readiness, loading, showing and callbacks, the
 * banner's show, hide and lifecycle calls, and impression logging. Tests seed AdCache,
 * AdConfigManager and AdLimits directly. They read results from log tags, UnityPlayer.messages and
 * the request log kept by GameTestBase. The static ad state for types 1001 and 1002 is cleared
 * after each test so that no test sees another's ads.
 */
package com.dravorio.tsum.toy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import com.dravorio.tsum.toy.adbridge.AdManager;
import com.dravorio.tsum.toy.adbridge.UnityAdBridge;
import com.dravorio.tsum.toy.ads.AdLogUtils;
import com.dravorio.tsum.toy.util.PrefsUtil;
import com.dravorio.tsum.toymod.R;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import sdk.lib.ads.cache.AdCache;
import sdk.lib.ads.cache.AdLimits;
import sdk.lib.ads.config.AdConfigManager;
import sdk.lib.ads.config.model.AdEntry;

public class AdsTest extends GameTestBase {

    @After
    public void clearAds() {
        for (int type : new int[]{1001, 1002}) {
            AdCache.removeCachedAd(type);
            AdConfigManager.getInstance().putEntry(type, null);
            AdLimits.setMinValue(type, 0);
        }
    }

    /**
     * Builds a config entry with only a platform and a value, which is enough for the readiness
     * checks.
     */
    private static AdEntry entry(String platform, double value) {
        AdEntry entry = new AdEntry();
        entry.info = new AdEntry.Info();
        entry.info.platform = platform;
        entry.value = value;
        return entry;
    }

    /**
     * Returns the messages only, in logging order, so tests can compare whole sequences.
     */
    private static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.toList());
    }

    @Test
    public void adReadinessNeedsActivityNetworkAndACachedAdOrConfigEntry() {
        AdCache.putCachedAd(1002, "ad");
        // With no player activity, the bridge reports nothing loaded even though 1002 is cached.
        UnityPlayerActivity.sPlayerActivity = null;
        assertFalse(UnityAdBridge.isAdLoaded(2)); // no activity
        launch();
        assertTrue(UnityAdBridge.isAdLoaded(2));
        // isAdLoadedWhenShow(5) turns true only once type 1001 has a config entry.
        assertFalse(UnityAdBridge.isAdLoadedWhenShow(5));
        AdConfigManager.getInstance().putEntry(1001, entry("am", 3));
        assertTrue(UnityAdBridge.isAdLoadedWhenShow(5));

        // isShowLoading(2) needs an entry for 1002 with platform "am" and a value above its
        // minimum. Value 3 fails against a minimum of 3 and passes against 2.
        assertFalse(UnityAdBridge.isShowLoading(2)); // no entry for 1002
        AdConfigManager.getInstance().putEntry(1002, entry("fb", 3));
        assertFalse(UnityAdBridge.isShowLoading(2));
        AdConfigManager.getInstance().putEntry(1002, entry("am", 3));
        AdLimits.setMinValue(1002, 3);
        assertFalse(UnityAdBridge.isShowLoading(2));
        AdLimits.setMinValue(1002, 2);
        assertTrue(UnityAdBridge.isShowLoading(2));

        // Dropping the active network turns both checks false again.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(UnityAdBridge.isAdLoaded(2));
        assertFalse(UnityAdBridge.isShowLoading(2));
    }

    @Test
    public void loadAdGoesOutOncePer30SecondsPerKindAndAReadyAdIsReported3SecondsLater() {
        launch();
        UnityAdBridge.loadAd(1);
        UnityAdBridge.loadAd(2);
        UnityAdBridge.loadAd(3);
        UnityAdBridge.loadAd(2);
        // Of the four calls, only the first 1 and the first 2 go out; the later 3 and the repeated
        // 2 fall inside the 30-second window.
        assertEquals(Arrays.asList("load 1", "load 1002"), logs("AdLoader"));
        // Backdating the shared last-load time by 31 s reopens the window.
        PrefsUtil.putLong(activity, "last_ad_load_time", System.currentTimeMillis() - 31000);
        UnityAdBridge.loadAd(3);
        assertEquals(Arrays.asList("load 1", "load 1002", "load 3"), logs("AdLoader"));

        // With 1001 cached, loadAd(1) sends no new load and posts OnAdLoaded after 3000 ms: the
        // message is absent at 2900 and present at 3000.
        AdCache.putCachedAd(1001, "ad");
        UnityAdBridge.loadAd(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertFalse(UnityPlayer.messages.contains(message("AdBridge", "OnAdLoaded", "1")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(UnityPlayer.messages.contains(message("AdBridge", "OnAdLoaded", "1")));
        assertEquals(3, logs("AdLoader").size());
    }

    @Test
    public void showAdShowsAFilledAdOnly() {
        launch();
        assertFalse(AdManager.showAd(2));
        AdCache.putCachedAd(1002, "inter");
        UnityAdBridge.showAd(2);
        assertEquals(Arrays.asList("show 1002 inter"), logs("AdLoader"));
        // Showing removes the ad from the cache.
        assertNull(AdCache.getCachedAd(1002));
    }

    @Test
    public void adCallbacksReachAdBridge() {
        // No launch is needed here; each callback becomes one AdBridge message, in call order.
        UnityAdBridge.onAdLoaded(1);
        UnityAdBridge.onAdFailure(2);
        UnityAdBridge.onAdRewarded(1);
        UnityAdBridge.onAdClicked(2);
        UnityAdBridge.onAdClosed(1);
        assertEquals(Arrays.asList(message("AdBridge", "OnAdLoaded", "1"), message("AdBridge", "OnAdFailure", "2"),
                message("AdBridge", "OnAdRewarded", "1"), message("AdBridge", "OnAdClicked", "2"),
                message("AdBridge", "OnAdClosed", "1")), UnityPlayer.messages);
    }

    @Test
    public void bannerFailsAtStartAndShowHideAndLifecycleReachTheLoader() {
        launch();
        // The banner's failure at start shows up as a HideBanner message to PaymentController.
        waitForMessage("PaymentController", "HideBanner", "");
        View banner = activity.findViewById(R.id.banner_view);
        UnityPlayerActivity.showBanner();
        assertEquals(View.VISIBLE, banner.getVisibility());
        UnityPlayerActivity.hideBanner();
        assertEquals(View.GONE, banner.getVisibility());
        // stop adds no BannerLoader entry to the expected sequence.
        controller.pause().resume().pause().stop().destroy();
        controller = null;
        assertEquals(Arrays.asList("load", "resume", "failed", "show", "hide", "pause", "resume", "pause", "destroy"),
                logs("BannerLoader"));
    }

    @Test
    public void impressionLogReachesTheServerAndStatistics() throws Exception {
        Context app = MyApplication.appInstance;
        // The installer package becomes the log's source field.
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");
        AdLogUtils.onImpression("home", 3, 7);
        waitFor(() -> requests("log/foobar").size() == 1);
        // The log travels as JSON in the data query parameter. The first entry of its data array
        // holds placement, source and slotId, where slotId "3-7" comes from the arguments 3 and 7.
        JSONObject log = new JSONObject(requests("log/foobar").get(0).getRequestUrl().queryParameter("data"))
                .getJSONArray("data").getJSONObject(0);
        assertEquals("home com.android.vending 3-7",
                log.getString("placement") + " " + log.getString("source") + " " + log.getString("slotId"));

        AdLogUtils.sendImpressionLog("video", "home", 7);
        // sendImpressionLog yields an ad_imp event whose label joins the placement and the number,
        // as in home-7.
        assertTrue(logs("Analytics").stream().anyMatch(m -> m.startsWith("event key=ad_imp value=video label=home-7")));
        settle(100);
    }
}
