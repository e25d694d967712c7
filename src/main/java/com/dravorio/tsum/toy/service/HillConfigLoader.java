/*
 * Fetches a config only when forced or when the stored lifetime has run out, then decodes the body
 * with a ShiftCodec shift of -15. It stores the "hill" limit along with the fetch time and
 * lifetime in preferences. buildRequest reads the expire_time and last_time that parseResponse
 * writes, so each successful parse sets the next window. loadFromCache always yields null.
 */
package com.dravorio.tsum.toy.service;

import android.content.Context;
import android.text.TextUtils;

import com.dravorio.tsum.toy.MyApplication;
import com.dravorio.tsum.toy.util.PrefsUtil;

import lib.base.cache.CacheEntry;
import lib.base.http.request.HttpCall;
import lib.base.http.request.HttpCallBuilder;
import lib.base.http.request.StringParser;
import org.json.JSONObject;
import sdk.core.loader.BaseLoader;
import sdk.core.loader.RequestFactory;
import sdk.core.util.codec.ShiftCodec;

public class HillConfigLoader extends BaseLoader<JSONObject> {
    private boolean forceRefresh;

    public HillConfigLoader(Context cxt, boolean forceRefresh) {
        super(cxt, "cfg/foo");
        this.forceRefresh = forceRefresh;
    }

    @Override
    protected HttpCall buildRequest(String path, String version, String... extras) {
        long expiredSeconds = PrefsUtil.getLong(MyApplication.appInstance, "expire_time");
        long lastTimeStamp = PrefsUtil.getLong(MyApplication.appInstance, "last_time");
        long nowTimeStamp = System.currentTimeMillis();
        long lifetime = nowTimeStamp - lastTimeStamp;
        // Both values are in milliseconds. A server expired value of 3600 is stored as 3,600,000,
        // so after a fetch at last_time 1,000,000 the next fetch is due from 4,600,000 on. With
        // neither key written, both read 0, so any current time counts as out of date.
        boolean outOfDate = lifetime >= expiredSeconds;

        if (!forceRefresh && !outOfDate)
            return null;

        HttpCallBuilder builder = RequestFactory.createSimple(this.context, true, "");
        builder.setParser(new StringParser());
        builder.setVersion(version);
        return builder.build();
    }

    @Override
    protected JSONObject loadFromCache(CacheEntry entry, String path, String... extras) {
        return null;
    }

    @Override
    protected JSONObject parseResponse(HttpCall response, String path, String... extras) {
        // Any exception while decoding or reading the JSON, including one from a missing "config"
        // object, is swallowed and yields null with nothing stored.
        try {
            if (response != null && response.getResult() != null){
                String jsonStr = (String) response.getResult();
                if (!TextUtils.isEmpty(jsonStr)) {
                    String finalJson = ShiftCodec.shift(jsonStr, -15);
                    JSONObject jsonObject = new JSONObject(finalJson);
                    long expired = jsonObject.optLong("expired");
                    long actualStamp = expired * 1000;
                    int hillMaxLimit = jsonObject.optJSONObject("config").optInt("hill");
                    MyApplication.appInstance.onConfigFetched();
                    PrefsUtil.putInt(MyApplication.appInstance, "key_hill", hillMaxLimit);
                    // last_time is the local clock at parse time, not a server time.
                    PrefsUtil.putLong(MyApplication.appInstance, "last_time", System.currentTimeMillis());
                    PrefsUtil.putLong(MyApplication.appInstance, "expire_time", actualStamp);
                    JSONObject newJson = new JSONObject(finalJson);
                    return newJson;
                }
            }
        }
        catch (Exception exception) {

        }
        return null;
    }
}
