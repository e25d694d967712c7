/*
 * Covers the config jobs the activity runs against the local GameServer: getConfigString,
 * queryConfig and getConfig, qureyUserGroup, getHomeConfig, the river and hill checks, gift-code
 * verification, time sync and the encoded device report header. A getter usually returns the
 * stored value at once, which may be null or empty, and starts a background request. Its answer is
 * stored later and sent to the game as a UnitySendMessage. Tests serve a file, make the call, and
 * then wait on the request count or the message. Where answers carry a result field, only result 1
 * is stored, and the expired seconds decide whether a later call fetches again.
 */
package com.dravorio.tsum.toy;

import static com.dravorio.tsum.toy.UnityPlayerActivity.*;
import static org.junit.Assert.*;

import com.dravorio.tsum.toy.analytics.AnalyticsHelper;
import com.dravorio.tsum.toy.analytics.TestGroup;
import com.dravorio.tsum.toy.task.QueryConfigTask;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.Base64;

import sdk.core.util.codec.ShiftCodec;
import sdk.core.util.tools.DeviceInfo;

public class ConfigJobsTest extends GameTestBase {
    /**
     * GIPS is the literal path that the getConfigString request uses, and it is passed unchanged
     * to serve and requests. BC is the game object that receives config updates.
     */
    static final String GIPS = "Y29uZmlnL2dpcHM=", BC = "GameMaster(Clone)/BridgeChecker";

    /**
     * Launches and waits for one more cfg/tve request than before, since start-up fetches it.
     * Counting from the current number lets a test relaunch and wait a second time.
     */
    private void launchSettled() {
        int tve = requests("cfg/tve").size();
        launch();
        waitFor(() -> requests("cfg/tve").size() > tve);
        settle(100);
    }

    /**
     * Counts the grp_update analytics events that name newGroup. This shows that a new group is
     * reported once and an unchanged group is not reported again.
     */
    private static long grpUpdates(String newGroup) {
        return ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .filter(l -> l.msg.startsWith("logEvent grp_update") && l.msg.contains("new_gp=" + newGroup)).count();
    }

    @Test
    public void getConfigStringKeepsResultOneConfigRetriesAfterAFailureAndFallsBackToTheCache() throws Exception {
        // With nothing served, two calls made close together lead to a single failed request and
        // both return null.
        launchSettled();
        assertNull(getConfigString("false"));
        assertNull(getConfigString("FALSE"));
        settle(300);
        assertEquals(1, requests(GIPS).size());
        // After the failure, the next call fetches again whatever its argument. The result-1
        // answer's config object is then returned as a string.
        serve(GIPS, "{\"result\":1,\"expired\":60,\"config\":{\"a\":1}}");
        assertNull(getConfigString("other"));
        waitFor(() -> "{\"a\":1}".equals(getConfigString("false")));

        // Deleting the file makes the fetch fail. After the relaunch, the answer stored earlier is
        // still returned, so it outlives the destroyed activity.
        new File(folder, GIPS + ".json").delete();
        controller.pause().stop().destroy();
        launchSettled();
        assertEquals("{\"a\":1}", getConfigString("false")); // the cached answer while the fetch fails
        waitFor(() -> requests(GIPS).size() == 3);
        settle(200);
        // The fourth request gets a result-0 answer, which is not stored, so the earlier config
        // stays.
        serve(GIPS, "{\"result\":0,\"expired\":60,\"config\":{\"a\":2}}");
        getConfigString("other");
        waitFor(() -> requests(GIPS).size() == 4);
        settle(200);
        assertEquals("{\"a\":1}", getConfigString("false"));
    }

    @Test
    public void queryConfigStoresOnlyResultOneRefreshesWhenEmptyForcedOrExpiredAndReportsGroupChanges() throws Exception {
        // Start-up queries config/query once. getConfig is empty until the answer arrives, and
        // then group g1 is reported once and its config is sent to BC and kept.
        serve("config/query", "{\"result\":1,\"expired\":3600,\"group\":\"g1\",\"config\":{\"b\":1}}");
        launchSettled();
        assertEquals("", getConfig());
        waitForMessage(BC, "OnUserGroupUpdate", "{\"b\":1}");
        assertEquals(1, grpUpdates("g1"));
        assertEquals("{\"b\":1}", getConfig());
        settle(200);
        assertEquals(1, requests("config/query").size());
        assertEquals("203", requests("config/query").get(0).getRequestUrl().queryParameter("appid"));

        // queryConfig(true) returns the stored config and fetches anyway. The new config replaces
        // the old one, but the unchanged group g1 logs no second grp_update.
        serve("config/query", "{\"result\":1,\"expired\":0,\"group\":\"g1\",\"config\":{\"b\":2}}");
        assertEquals("{\"b\":1}", queryConfig(true));
        waitForMessage(BC, "OnUserGroupUpdate", "{\"b\":2}");
        assertEquals(1, grpUpdates("g1"));

        // The stored answer had expired 0, so this getConfig fetches a third time. The result-0
        // answer leaves the group and config as they were, and the next getConfig fetches a fourth
        // time.
        serve("config/query", "{\"result\":0,\"expired\":3600,\"group\":\"g3\",\"config\":{\"b\":3}}");
        assertEquals("{\"b\":2}", getConfig());
        waitFor(() -> requests("config/query").size() == 3);
        settle(200);
        assertEquals("g1", getTestGroup());
        assertEquals("{\"b\":2}", getConfig());
        waitFor(() -> requests("config/query").size() == 4);
        settle(200);
    }

    @Test
    public void queryConfigTaskStoresOnlyResultOneWithAGroup() throws Exception {
        // Runs without launch. A result-1 answer with an empty group is not stored, so the next
        // call fetches again, and only the answer with group g is stored and sent, giving one
        // message in total.
        serve("config/query", "{\"result\":1,\"group\":\"\",\"config\":{\"c\":1}}");
        assertEquals("", QueryConfigTask.getConfig());
        waitFor(() -> requests("config/query").size() == 1);
        settle(200);
        serve("config/query", "{\"result\":1,\"group\":\"g\",\"config\":{\"c\":2}}");
        assertEquals("", QueryConfigTask.getConfig());
        waitForMessage(BC, "OnUserGroupUpdate", "{\"c\":2}");
        assertEquals("{\"c\":2}", QueryConfigTask.getConfig());
        assertEquals(1, UnityPlayer.messages.size());
    }

    @Test
    public void qureyUserGroupStoresTheFixedConfigAndGroup() throws Exception {
        serve("config/fixed/query", "{\"result\":1,\"expired\":3600,\"group\":\"f\",\"config\":{\"d\":1}}");
        launchSettled();
        // The request gets level 30, error 1 and hint 2, so the second argument is the error and
        // the third the hint. The stored fixed answer means no config/query request follows.
        qureyUserGroup(30, 1, 2);
        waitForMessage(BC, "OnUserGroupUpdate", "{\"d\":1}");
        okhttp3.HttpUrl url = requests("config/fixed/query").get(0).getRequestUrl();
        assertEquals("30 2 1", url.queryParameter("level") + " " + url.queryParameter("hint") + " " + url.queryParameter("error"));
        assertEquals("f", getTestGroup());
        assertEquals(1, grpUpdates("f"));
        assertEquals("{\"d\":1}", getConfig());
        settle(200);
        assertEquals(0, requests("config/query").size());
    }

    @Test
    public void getHomeConfigLoadsOnceAndSendsItsData() throws Exception {
        // Two calls made before the answer arrives both return null and make one request between
        // them. The data object reaches BC as OnHomeConfigRefresh.
        serve("cont/ulct", "{\"data\":{\"e\":1}}");
        launchSettled();
        assertNull(getHomeConfig());
        assertNull(getHomeConfig());
        waitForMessage(BC, "OnHomeConfigRefresh", "{\"e\":1}");
        assertEquals(1, requests("cont/ulct").size());
    }

    @Test
    public void getActCfgRefreshesTheRiverConfigWhenEmptyForcedOrExpired() throws Exception {
        // Start-up fetched cfg/tve with nothing served, so getActCfg is empty and fetches again.
        // Once the 3600 s answer is stored, a further call does not fetch.
        launchSettled();
        serve("cfg/tve", "{\"expired\":3600,\"config\":{\"rv\":1}}");
        assertEquals("", getActCfg());
        waitFor(() -> requests("cfg/tve").size() == 2);
        settle(200);
        assertEquals("{\"rv\":1}", getActCfg());
        settle(200);
        assertEquals(2, requests("cfg/tve").size());

        serve("cfg/tve", "{\"expired\":0,\"config\":{\"rv\":2}}");
        // CheckRiverTask(true) returns the stored config and fetches anyway. That answer has
        // expired 0, so the next getActCfg returns it and also starts a fourth fetch.
        assertEquals("{\"rv\":1}", CheckRiverTask(true));
        waitFor(() -> requests("cfg/tve").size() == 3);
        settle(200);
        assertEquals("{\"rv\":2}", getActCfg());
        waitFor(() -> requests("cfg/tve").size() == 4);
        settle(200);
    }

    @Test
    public void checkHillTaskFetchesOnlyWhenForcedOrExpiredAndIsHillMeansOne() throws Exception {
        // Trace: with a stored 3600 s answer, an unforced check makes no request. A forced one
        // stores hill 2 with expired 0, which makes isHill false. The next unforced check fetches
        // again because that answer expired, and hill 1 makes isHill true.
        serve("cfg/foo", "{\"expired\":3600,\"config\":{\"hill\":1}}");
        launchSettled();
        waitFor(UnityPlayerActivity::isHill);
        serve("cfg/foo", "{\"expired\":0,\"config\":{\"hill\":2}}");
        CheckHillTask(false);
        settle(300);
        assertEquals(1, requests("cfg/foo").size());
        CheckHillTask(true);
        waitFor(() -> !isHill());
        serve("cfg/foo", "{\"expired\":3600,\"config\":{\"hill\":1}}");
        CheckHillTask(false);
        waitFor(UnityPlayerActivity::isHill);
        assertEquals(3, requests("cfg/foo").size());
    }

    @Test
    public void verifyGiftCodeSendsTheAnswerOrAnError() throws Exception {
        // Answers go to the ApplicationStart object. A missing file and a non-JSON body both give
        // the error message with empty text, and a JSON answer is passed on unchanged.
        String as = "GameMaster(Clone)/ApplicationStart";
        launchSettled();
        verifyGiftCode("K1");
        waitForMessage(as, "OnGiftCodeVerificationError", "");
        assertEquals("K1", requests("cdkey/verify").get(0).getRequestUrl().queryParameter("cdkey"));
        serve("cdkey/verify", "not json");
        // Clearing first makes the wait match a new error rather than the one already recorded for
        // K1.
        UnityPlayer.messages.clear();
        verifyGiftCode("K2");
        waitForMessage(as, "OnGiftCodeVerificationError", "");
        serve("cdkey/verify", "{\"code\":0,\"coins\":50}");
        verifyGiftCode("K3");
        waitForMessage(as, "OnGiftCodeVerificationCallback", "{\"code\":0,\"coins\":50}");
    }

    @Test
    public void syncTimestampSendsTheServerTimeOrMinusOne() throws Exception {
        // The server's ts goes to the game as text and is kept in serverTimestampInSec. On failure
        // both are -1.
        serve("sys/time", "{\"ts\":1700000000}");
        launchSettled();
        syncTimestamp();
        waitForMessage("SyncData", "OnTimestampSynced", "1700000000");
        assertEquals(1700000000L, serverTimestampInSec);
        new File(folder, "sys/time.json").delete();
        syncTimestamp();
        waitForMessage("SyncData", "OnTimestampSynced", "-1");
        assertEquals(-1L, serverTimestampInSec);
    }

    @Test
    public void requestsCarryTheDeviceReport() throws Exception {
        // The referrer and test group t7 are set before launch so that they appear in the report.
        // The finally block clears both and updates the group again, so later tests start without
        // them.
        System.setProperty("install.referrer", "utm_source=x");
        AnalyticsHelper.GROUP_MAP.put("t7", new TestGroup());
        AnalyticsHelper.updateUserGroup();
        try {
            launchSettled();
            verifyGiftCode("K");
            getConfig();
            getHomeConfig();
            waitFor(() -> requests("cdkey/verify").size() + requests("config/query").size() + requests("cont/ulct").size() == 3);
            settle(200);
            android.content.SharedPreferences sdk = activity.getSharedPreferences("sdk_prefs", 0);
            for (String path : new String[]{"cdkey/verify", "config/query", "cont/ulct"}) {
                String header = requests(path).get(0).getHeader("WC1Qb3dlci1CeQ==");
                // The header value is Base64-decoded and shifted by -15 with ShiftCodec before it
                // is parsed as JSON.
                JSONObject report = new JSONObject(ShiftCodec.shift(new String(Base64.getDecoder().decode(header)), -15));
                // ud, it, ss, rs and tags must match the device id, the install time and session
                // id in sdk_prefs, the referrer, and the t7 group.
                assertEquals(DeviceInfo.getUdid(activity), report.getString("ud"));
                assertTrue(report.getLong("it") > 0);
                assertEquals(sdk.getLong("install_time", 0), report.getLong("it"));
                assertEquals(sdk.getString("session_id", null), report.getString("ss"));
                assertEquals("utm_source=x", report.getString("rs"));
                assertEquals("t7", report.getJSONArray("tags").getJSONObject(0).getString("testid"));
            }
        } finally {
            System.clearProperty("install.referrer");
            AnalyticsHelper.GROUP_MAP.clear();
            AnalyticsHelper.updateUserGroup();
        }
    }
}
