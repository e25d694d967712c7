/*
 * Tests the static level methods of LevelBridge against answers served at the path in LEV and at a
 * config path. requestLevelData sends the level and a stored version id, stores the returned data
 * and version, and tells GameMaster(Clone) through OnLevelInfoUpdate only when its flag is 1.
 * getLevelData, isTestLevel and the replace-level rule read what fetches and config loads have
 * stored.
 */
package com.dravorio.tsum.toy.adbridge;

import static com.dravorio.tsum.toy.adbridge.LevelBridge.*;
import static org.junit.Assert.*;

import com.dravorio.tsum.toy.GameTestBase;
import com.dravorio.tsum.toy.MyApplication;
import com.dravorio.tsum.toy.UnityPlayerActivity;
import com.dravorio.tsum.toy.util.PrefsUtil;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;

public class LevelBridgeTest extends GameTestBase {
    /**
     * Request path passed to serve and requests; it is used here as given.
     */
    static final String LEV = "Y29udC9sZXZjb250";

    private String param(int i, String name) {
        // Reads a query parameter from the i-th request sent to LEV.
        return requests(LEV).get(i).getRequestUrl().queryParameter(name);
    }

    @Test
    public void requestLevelDataSendsTheStoredVersionStoresTheLevelAndTellsTheGameOnFlagOne() throws Exception {
        serve(LEV, "{\"data\":{\"vid\":\"v5\"}}");
        requestLevelData(7, 1);
        waitForMessage("GameMaster(Clone)", "OnLevelInfoUpdate", "7");
        // Nothing is stored yet for level 7, so vid is sent as "0".
        assertEquals("7 0", param(0, "lev") + " " + param(0, "vid"));

        requestLevelData(7, 0);
        waitFor(() -> requests(LEV).size() == 2);
        settle(200);
        assertEquals("v5", param(1, "vid"));
        // Flag 0 sends no OnLevelInfoUpdate, so the one message is still the first call's.
        assertEquals(1, UnityPlayer.messages.size());

        // 366L keeps the product in long: 366 × 24 × 3600 × 1000 = 31,622,400,000 ms, past the int
        // range.
        long old = System.currentTimeMillis() - 366L * 24 * 3600 * 1000;
        // The time key is "lvl_version_time" followed by the level number.
        PrefsUtil.putLong(MyApplication.appInstance, "lvl_version_time7", old);
        requestLevelData(7, 0);
        waitFor(() -> requests(LEV).size() == 3);
        settle(200);
        // A stored version this old is sent as "0" again.
        assertEquals("0", param(2, "vid"));
    }

    @Test
    public void getLevelDataReturnsTheFetchedContentOrEmpty() throws Exception {
        serve(LEV, "{\"data\":{\"vid\":\"v1\",\"map\":[1,2]}}");
        requestLevelData(3, 1);
        waitForMessage("GameMaster(Clone)", "OnLevelInfoUpdate", "3");
        // Returns the data object as stored, and an empty string for a level never fetched.
        assertEquals("{\"vid\":\"v1\",\"map\":[1,2]}", getLevelData(3));
        assertEquals("", getLevelData(4));
    }

    @Test
    public void reqLevelCfFetchesTheFirstLevelOfTheCurrentBlock() throws Exception {
        serve(LEV, "{\"data\":{\"vid\":\"v2\"}}");
        MyApplication.appInstance.getPreferences().edit().putInt("notif_cur_level", 450).apply();
        reqLevelCf();
        waitFor(() -> requests(LEV).size() == 1);
        // A current level of 450 makes reqLevelCf fetch level 401.
        assertEquals("401", param(0, "lev"));
        waitFor(() -> !getLevelData(401).isEmpty());
    }

    @Test
    public void isReplaceLevelFollowsTheLoadedLevelReplaceRule() throws Exception {
        String gips = "Y29uZmlnL2dpcHM=";
        String rule = "{\"result\":1,\"expired\":60,\"config\":{\"level_replace\":{\"enable\":%d,\"start_level\":12,\"interval\":5,\"remainder\":2}}}";
        launch();
        assertFalse(isReplaceLevel(12));
        serve(gips, String.format(rule, 1));
        UnityPlayerActivity.getConfigString("load");
        waitFor(() -> isReplaceLevel(12));
        assertTrue(isReplaceLevel(17));
        // The cases fit levels at or after start_level 12 whose remainder mod 5 is 2: 12 and 17
        // match, 7 has remainder 2 but is below start, and 13 has remainder 3.
        assertFalse(isReplaceLevel(7));
        assertFalse(isReplaceLevel(13));

        serve(gips, String.format(rule, 0));
        UnityPlayerActivity.getConfigString("load");
        // Loading a config with enable 0 turns the rule off for level 12 too.
        waitFor(() -> !isReplaceLevel(12));
    }

    @Test
    public void isTestLevelFollowsTheLatestFetchedLevelVersion() throws Exception {
        assertFalse(isTestLevel());
        serve(LEV, "{\"data\":{\"vid\":\"t9\"}}");
        requestLevelData(5, 1);
        waitForMessage("GameMaster(Clone)", "OnLevelInfoUpdate", "5");
        // Version "t9" marks a test level and "v2" below does not; only the latest fetch counts.
        assertTrue(isTestLevel());
        serve(LEV, "{\"data\":{\"vid\":\"v2\"}}");
        requestLevelData(6, 1);
        waitForMessage("GameMaster(Clone)", "OnLevelInfoUpdate", "6");
        assertFalse(isTestLevel());
    }
}
