/*
 * Fetches content for one game level and caches it per level. buildRequest reads the level id from
 * the first extra into the levelId field. It then sends the last version id stored for that level,
 * or "0" once that entry is over a year old. parseResponse reads that same field back when it
 * records the new version and time in preferences, caches the data, and can notify Unity. So a
 * response must be parsed on the instance that built its request, before another request changes
 * levelId.
 */
package com.dravorio.tsum.toy.service;

import android.content.Context;
import android.text.TextUtils;

import com.dravorio.tsum.toy.analytics.AnalyticsHelper;
import com.dravorio.tsum.toy.model.LevelData;
import com.dravorio.tsum.toy.util.PrefsUtil;
import com.unity3d.player.UnityPlayer;

import lib.base.cache.CacheEntry;
import lib.base.cache.CacheStore;
import lib.base.http.request.HttpCall;
import lib.base.http.request.HttpCallBuilder;
import lib.base.http.request.StringParser;
import org.json.JSONObject;
import sdk.core.loader.BaseLoader;
import sdk.core.loader.RequestFactory;
import sdk.core.loader.ServerConfig;
import sdk.core.util.codec.EncodingUtil;
import sdk.core.util.codec.ShiftCodec;

public class LevelContentLoader extends BaseLoader<LevelData> {
    public static final String REQUEST_PATH = EncodingUtil.decode("Y29udC9sZXZjb250", "utf8");
    /**
     * Shared between buildRequest and parseResponse; 1 is both the initial value and the fallback.
     */
    private int levelId = 1;

    public LevelContentLoader(Context cxt) {
        super(cxt, REQUEST_PATH);
    }

    @Override
    protected HttpCall buildRequest(String path, String version, String... extras) {
        try {
            // A missing or non-numeric first extra falls back to level 1, e.g. "abc" gives 1.
            this.levelId = Integer.parseInt(extras[0]);
        } catch (Exception e) {
            levelId = 1;
        }
        AnalyticsHelper.sendEvents("NLevelSegment", String.valueOf(this.levelId), "android_query_data");
        String api = ServerConfig.getBaseUrl();
        HttpCallBuilder builder = RequestFactory.createWithBaseUrl(this.context, api);
        builder.setParser(new StringParser());
        builder.addHeader(EncodingUtil.decode("WC1Qb3dlci1CeQ==", "utf8"), DeviceInfoBuilder.buildReport(context));
        // Per-level key, e.g. level 7 reads "lvl_version_id7".
        String versionId = PrefsUtil.getString(this.context, "lvl_version_id" + this.levelId);
        String nowVersionId = versionId;
        // 31,536,000,000 ms is 365 days. Only the value sent is replaced by "0"; the stored
        // version id is left as it is.
        if (System.currentTimeMillis() - PrefsUtil.getLong(this.context, "lvl_version_time" + this.levelId) > 31536000000L){
            nowVersionId = "0"; //每过一年反复一次，过期策略
        }
        builder.setVersion(version);
        builder.addParam("vid", nowVersionId);
        builder.addParam("lev", this.levelId);

        return builder.build();
    }

    @Override
    protected LevelData loadFromCache(CacheEntry entry, String path, String... extras) {
        return entry.getAs(LevelData.class);
    }

    @Override
    protected LevelData parseResponse(HttpCall response, String path, String... extras) {
        try {
            if (response != null && response.getResult() != null) {
                String jsonStr = (String) response.getResult();
                if (!TextUtils.isEmpty(jsonStr)) {
                    String finalJson = ShiftCodec.shift(jsonStr, -15);
                    JSONObject jsonObject = new JSONObject(finalJson);
                    JSONObject jsonData = jsonObject.optJSONObject("data");
                    if (jsonData != null) {
                        // The reply only counts if data.vid is non-empty; otherwise nothing is
                        // stored and null is returned.
                        String nowVersion = jsonData.optString("vid");
                        if (!TextUtils.isEmpty(nowVersion)) {
                            AnalyticsHelper.sendEvents("NLevelSegment", String.valueOf(this.levelId), "android_received_data");
                            String key = "lvl_version_id" + this.levelId;
                            PrefsUtil.putString(this.context, key, nowVersion);
                            // The global "lvl_version_id" key also receives the newest vid,
                            // whichever level it came from.
                            PrefsUtil.putString(this.context, "lvl_version_id", nowVersion);
                            key = "lvl_version_time" + this.levelId;
                            // This timestamp is what the one-year check in buildRequest compares
                            // against.
                            PrefsUtil.putLong(this.context, key, System.currentTimeMillis());
                            LevelData config = new LevelData();
                            config.setData(jsonData.toString());
                            // The cache key uses the raw extras[0] string rather than the parsed
                            // levelId, so "07" and "7" become separate entries.
                            CacheStore.save("temp", 1000L * 60 * 60 * 24 * 365, config, path, extras[0]);
                            // If extras[1] is missing, the exception is caught and null is
                            // returned, but the preferences and cache written above stay saved.
                            String actionFlag = extras[1];
                            // Matches "1" ignoring case; any other flag skips the Unity message.
                            if (actionFlag.equalsIgnoreCase("1")) {
                                // Sends the level id to the Unity object named "GameMaster(Clone)"
                                // through OnLevelInfoUpdate.
                                UnityPlayer.UnitySendMessage("GameMaster(Clone)", "OnLevelInfoUpdate", String.valueOf(this.levelId));
                            }
                            return config;
                        }
                    }
                }
            }
        } catch (Exception exception) {
        }
        return null;
    }
}
