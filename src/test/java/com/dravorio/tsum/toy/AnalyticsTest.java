/*
 * Robolectric tests for analytics and stats: the SDK startup config, events sent to the recorder
 * and Firebase, user-group and realtime rules, remote-config switches, stat requests, and the sync
 * job and service. Results are read from log tags and from the request log kept by GameTestBase.
 * Tests that change static maps or remote-config defaults restore them in finally blocks, so later
 * tests see the startup state.
 */
package com.dravorio.tsum.toy;

import static com.dravorio.tsum.toy.analytics.AnalyticsHelper.*;
import static com.dravorio.tsum.toy.analytics.FirebaseAnalyticsHelper.*;
import static org.junit.Assert.*;

import android.app.job.JobScheduler;
import android.content.*;

import com.dravorio.tsum.toy.analytics.*;
import com.dravorio.tsum.toy.service.*;
import com.dravorio.tsum.toy.util.*;
import com.dravorio.tsum.toymod.R;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.util.*;
import java.util.stream.Collectors;

import sdk.core.ads.stat.AdStatistics;
import sdk.core.config.SdkManager;
import sdk.core.util.device.ClientInfo;

public class AnalyticsTest extends GameTestBase {
    /**
     * Request paths for two stat calls, passed to requests() as they stand.
     */
    static final String ACTIVE = "c3RhdC9hY3RpdmU=", LOGIN = "c3RhdC9sb2dpbg==";
    final Context ctx = MyApplication.appInstance;
    final FirebaseRemoteConfig remote = FirebaseRemoteConfig.getInstance();

    /**
     * Joins a tag's matching messages with "|" so that one assertEquals checks both order and
     * count.
     */
    static String logs(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).filter(m -> m.contains(text))
                .collect(Collectors.joining("|"));
    }

    void setRemote(String key, String value) {
        // Remote values are set through defaults, which getString returns while no fetched values
        // are activated.
        remote.setDefaults(Collections.singletonMap(key, value));
    }

    static TestGroup group(String name) {
        TestGroup g = new TestGroup();
        g.group = name;
        return g;
    }

    @Test
    public void startUpGivesSdkTheConfigAndSdkEventsReachRecorderAndFirebase() {
        assertEquals("1.2.9", SdkManager.getCurrentConfig().getSdkVersion());
        assertEquals("session start app=203", logs("Analytics", "session"));

        AdStatistics.upload(ctx, "banner", "click", "adm", 3, "");
        // This listener call adds no entry containing ad_, so only the ad_click from upload is
        // expected.
        SdkManager.getCurrentConfig().getAnalyticsListener().onLogEvent("", null);
        assertEquals("event key=ad_click value=banner label=adm-3 realtime=false groups=null", logs("Analytics", "ad_"));
        assertEquals("logEvent ad_click {source=adm, slot=3, type=banner}", logs("FirebaseAnalytics", "logEvent"));
    }

    @Test
    public void eventsViewAndLoginReachRecorderWithUserGroups() {
        AnalyticsHelper helper = AnalyticsHelper.getInstance(ctx);
        GROUP_MAP.put("1290", group("B"));
        // With test 1290 mapped to group B, every event, view and notification event carries that
        // group in its groups JSON. The finally block clears the mapping so later events log
        // groups=null.
        try {
            updateUserGroup();
            sendEvents("k", "v", "l");
            sendRealTimeEvents("r", "v", "l");
            helper.sendView("shop");
            sendNotificationShowAnalytics(ctx, "10", "wake");
        } finally {
            GROUP_MAP.clear();
            updateUserGroup();
        }
        String g = " groups=[{\"testid\":\"1290\",\"group\":\"B\",\"realtime\":0}]";
        assertEquals("event key=k value=v label=l realtime=false" + g + "|event key=r value=v label=l realtime=true" + g
                + "|view shop" + g + "|event key=notification_show value=10 label=wake realtime=false" + g,
                logs("Analytics", " groups="));

        // A reach entry is added when the last time is 0, at least 10 minutes old, or on another
        // day; a login entry is added on every call. The four calls therefore give reach+login,
        // login, reach+login and reach+login.
        send_reach_analytics_lasttime = 0;
        helper.sendLoginAnalytics();
        helper.sendLoginAnalytics();
        send_reach_analytics_lasttime = System.currentTimeMillis() - 11 * 60_000;
        helper.sendLoginAnalytics();
        send_reach_analytics_lasttime = System.currentTimeMillis() + 86_400_000; // another day, under 10 min
        helper.sendLoginAnalytics();
        assertEquals("reach|login|login|reach|login|reach|login",
                logs("Analytics", "basic").replaceAll("basic (\\w+) groups=[^|]*", "$1"));
    }

    @Test
    public void userGroupRulesCountOnlyTestsOn1290() throws Exception {
        java.lang.reflect.Field field = AnalyticsHelper.class.getDeclaredField("AB_TEST_MAP");
        field.setAccessible(true);
        Map<String, List<Integer>> abTests = (Map<String, List<Integer>>) field.get(null); // nothing fills it
        try {
            GROUP_MAP.put("7", group("A"));
            // With tests [5] for id 7, the group is not counted. Adding 1290 makes
            // getTestUserGroup return A and turns realtime on, since REAL_TIME_MAP holds 1 for id
            // 7.
            abTests.put("7", Arrays.asList(5));
            REAL_TIME_MAP.put("7", 1);
            assertNull(getTestUserGroup("7"));
            assertFalse(checkRealTime());
            abTests.put("7", Arrays.asList(5, 1290));
            assertEquals("A", getTestUserGroup("7"));
            assertNull(getTestUserGroup("9"));
            assertTrue(checkRealTime());
            sendEvents("k", "v", "l");
            assertTrue(logs("Analytics", "key=k").contains("realtime=true"));
            // A realtime value of 0 turns realtime off, and a null group leaves updateUserGroup
            // returning null.
            REAL_TIME_MAP.put("7", 0);
            assertFalse(checkRealTime());
            GROUP_MAP.put("7", null);
            assertNull(updateUserGroup());
        } finally {
            abTests.clear();
            GROUP_MAP.clear();
            REAL_TIME_MAP.clear();
            checkRealTime();
            updateUserGroup();
        }
    }

    @Test
    public void adwCheckLogsOnlyWhenRemoteConfigEnablesThem() {
        AnalyticsHelper helper = AnalyticsHelper.getInstance(ctx);
        try {
            // Only the pass with the switch on leaves events, each logged as realtime with the
            // label true.
            for (String enabled : new String[] {"false", "true"}) {
                setRemote("adw_check_log_enable", enabled);
                helper.sendAdwCheckRequestLog(enabled);
                helper.sendAdwCheckResponseLog("yes", enabled);
                helper.sendAdwCheckRequestExitLog(enabled);
            }
        } finally {
            remote.setDefaults(R.xml.remote_config_defaults);
        }
        assertEquals("request label=true|yes label=true|request_exit label=true",
                logs("Analytics", "adw_check").replaceAll("event key=adw_check value=| realtime=true groups=null", ""));
    }

    @Test
    public void firebaseEventsFromJsonPurchasesAdClicksAndLauncherSwitch() {
        FirebaseAnalyticsHelper.getInstance(ctx);
        // A numeric value of 2500 is logged as 2.5 and a non-numeric value passes as text. Invalid
        // JSON gives an empty parameter set, and an empty event name logs nothing.
        sendEvent("lvl", "{\"value\":2500,\"stage\":\"forest\"}");
        sendEvent("bad", "{\"value\":\"high\",\"n\":-1}");
        sendEvent("none", "not json");
        sendEvent("", "{}");
        sendPurchaseSuccessEvent("0.99");
        sendPurchaseFailureEvent();
        // Ad slot 3 logs shop_ad_click; slot 1 logs nothing.
        sendAdClickEvent(3);
        sendAdClickEvent(1);
        assertEquals("setUserId ID|logEvent lvl {stage=forest, value=2.5}|setUserId ID|logEvent bad {n=-1, value=high}"
                + "|logEvent none {}|logEvent purchase_verification {price=0.99, currency=USD}|logEvent purchase_cancel {}"
                + "|logEvent shop_ad_click {}", logs("FirebaseAnalytics", "").replace(ClientInfo.getInstance(ctx).getUserId(), "ID"));
        try {
            // Only the value "1" turns the stored flag on. "0", "2" and "x" leave it false, as the
            // check before each call shows.
            for (String on : new String[] {"0", "2", "x", "1"}) {
                assertFalse(PrefsUtil.getBoolean(ctx, "", false));
                setRemote("", on); // the switch's key and event name are hidden strings, "" in the code
                AnalyticsLauncher.trackIfEnabled(ctx);
            }
        } finally {
            remote.setDefaults(R.xml.remote_config_defaults);
        }
        assertTrue(PrefsUtil.getBoolean(ctx, "", false));
    }

    @Test
    public void statsReachTheServerWithTheirVersion() {
        StatReporter.reportFirstStat(ctx);
        StatReporter.reportSecondStat(ctx);
        StatReporter.reportEvent(ctx, "lvl5");
        // Each of the three calls makes one request, and waitFor holds until all of them have
        // arrived.
        waitFor(() -> requests(ACTIVE).size() + requests(LOGIN).size() + requests("stat/event").size() == 3);
        // Every stat carries version=1.2.9, the SDK version checked at startup, and the event also
        // carries its value.
        assertEquals("version=1.2.9", requests(ACTIVE).get(0).getRequestUrl().query());
        assertEquals("version=1.2.9", requests(LOGIN).get(0).getRequestUrl().query());
        assertEquals("value=lvl5&version=1.2.9", requests("stat/event").get(0).getRequestUrl().query());
        settle(100);
    }

    @Test
    public void syncJobAndServiceReportOnlineAtMostEveryTenMinutesThenActiveStatAndReach() {
        assertEquals(SyncServiceJbS.class.getName(),
                ctx.getSystemService(JobScheduler.class).getPendingJob(8888).getService().getClassName());
        Robolectric.buildService(SyncServiceJbS.class).create().get().onStartJob(null);
        waitFor(() -> requests(ACTIVE).size() == 1 && requests("stat/event").size() == 1);
        // The online report is sent before the first stat request.
        assertTrue(server.requests.indexOf(requests("online/report").get(0)) < server.requests.indexOf(requests(ACTIVE).get(0)));

        Intent intent = new Intent(ctx, SyncService.class);
        assertNotNull(ctx.getPackageManager().resolveService(intent, 0));
        // A service start within ten minutes adds a stat/event request but no second online
        // report.
        Robolectric.buildService(SyncService.class, intent).create().startCommand(0, 1);
        waitFor(() -> requests("stat/event").size() == 2);
        settle(300);
        assertEquals(1, requests("online/report").size());

        // commit writes synchronously, so the service started next reads the backdated time. 11
        // minutes is more than the ten-minute gap.
        ctx.getSharedPreferences("block", 0).edit()
                .putLong("ONLINE_LOG_LAST_TIME", System.currentTimeMillis() - 11 * 60_000).commit();
        Robolectric.buildService(SyncService.class, intent).create().startCommand(0, 2);
        waitFor(() -> requests(ACTIVE).size() == 2 && requests("stat/event").size() == 3);
        assertEquals(2, requests("online/report").size());
        waitFor(() -> logs("Analytics", "basic reach").split("\\|").length == 3);
    }

    @Test
    public void remoteConfigReadersGiveDefaultsUntilAFetchIsActivated() {
        RemoteConfigManager config = RemoteConfigManager.getInstance();
        // Fetching and activating leave user_behavior_log_enable at its default of false. Both
        // readers stay off until a new default of true is set.
        config.fetchConfig(true);
        config.activateFetched();
        settle(100);
        assertEquals("false", remote.getString("user_behavior_log_enable"));
        assertFalse(UnityPlayerActivity.isUserBehaviorLogEnable() || config.isADWCheckLogEnable());
        setRemote("user_behavior_log_enable", "true");
        assertTrue(UnityPlayerActivity.isUserBehaviorLogEnable());
        remote.setDefaults(R.xml.remote_config_defaults);
    }
}
