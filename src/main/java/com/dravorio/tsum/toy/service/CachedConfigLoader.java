/*
 * Loads a remote configuration payload through BaseLoader's three hooks: buildRequest,
 * loadFromCache and parseResponse. buildRequest uses the default request factory plus a
 * device-report header. parseResponse runs the body through ShiftCodec, checks that the result
 * parses as JSON, and wraps the text in a ConfigCache. That ConfigCache is saved to CacheStore for
 * a year, and loadFromCache reads it back as the same type.
 */
package com.dravorio.tsum.toy.service;

import android.content.Context;
import android.text.TextUtils;

import com.dravorio.tsum.toy.model.ConfigCache;

import lib.base.cache.CacheEntry;
import lib.base.cache.CacheStore;
import lib.base.http.request.HttpCall;
import lib.base.http.request.HttpCallBuilder;
import lib.base.http.request.StringParser;
import org.json.JSONObject;
import sdk.core.loader.BaseLoader;
import sdk.core.loader.RequestFactory;
import sdk.core.util.codec.EncodingUtil;
import sdk.core.util.codec.ShiftCodec;

public class CachedConfigLoader extends BaseLoader<ConfigCache> {
    /**
     * Decoded once, when the class loads, and used as the BaseLoader path.
     */
    public static final String REQUEST_PATH = EncodingUtil.decode("Y29uZmlnL2dpcHM=", "utf8");

    public CachedConfigLoader(Context cxt) {
        super(cxt, REQUEST_PATH);
    }

    @Override
    protected HttpCall buildRequest(String path, String version, String... extras) {
        HttpCallBuilder builder = RequestFactory.createDefault(this.context);
        builder.setParser(new StringParser());
        // The header name is decoded at runtime; its value is the DeviceInfoBuilder report, built
        // for each request.
        builder.addHeader(EncodingUtil.decode("WC1Qb3dlci1CeQ==", "utf8"), DeviceInfoBuilder.buildReport(context));
        builder.setVersion(version);
        return builder.build();
    }

    @Override
    protected ConfigCache loadFromCache(CacheEntry entry, String path, String... extras) {
        // Reads back the same ConfigCache type that parseResponse saves.
        return entry.getAs(ConfigCache.class);
    }

    @Override
    protected ConfigCache parseResponse(HttpCall response, String path, String... extras) {
        try {
            if (response != null && response.getResult() != null) {
                String jsonStr = (String) response.getResult();
                if (!TextUtils.isEmpty(jsonStr)) {
                    // Every loader in this package applies the same -15 shift before parsing JSON.
                    String finalJson = ShiftCodec.shift(jsonStr, -15);
                    // parsed only as a format check; the raw text is what gets stored
                    new JSONObject(finalJson);

                    ConfigCache config = new ConfigCache();
                    config.setData(finalJson);

                    // 60*60*24*365 is 31,536,000 as an int; multiplying by 1000L widens it to
                    // long, giving 31,536,000,000 ms (365 days) without int overflow.
                    long duration = 60 * 60 * 24 * 365 * 1000L;
                    // Saved under the "temp" group, keyed by path with an empty extra.
                    CacheStore.save("temp", duration, config, path, "");
                    return config;
                }
            }
        } catch (Exception exception) {
        }
        // A null response, empty text or invalid JSON all end here with null, since any exception
        // is caught.
        return null;
    }
}
