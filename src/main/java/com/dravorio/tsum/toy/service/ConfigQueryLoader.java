/*
 * Queries configuration from a fixed host, sending app id "203" and the install time in seconds
 * along with the device-report header. The reply is shifted by -15, parsed as JSON and returned
 * without caching; any failure gives null.
 */
package com.dravorio.tsum.toy.service;

import android.content.Context;
import android.text.TextUtils;

import com.dravorio.tsum.toy.util.Utility;

import lib.base.cache.CacheEntry;
import lib.base.http.request.HttpCall;
import lib.base.http.request.HttpCallBuilder;
import lib.base.http.request.StringParser;
import org.json.JSONObject;
import sdk.core.loader.BaseLoader;
import sdk.core.loader.RequestFactory;
import sdk.core.loader.ServerConfig;
import sdk.core.util.codec.EncodingUtil;
import sdk.core.util.codec.ShiftCodec;

public class ConfigQueryLoader extends BaseLoader<JSONObject> {
    public ConfigQueryLoader(Context cxt) {
        super(cxt, "config/query");
    }

    private long getInstallTimeSeconds() {
        // Utility's install time is divided by 1000 to get whole seconds, e.g. 5,500 ms becomes 5.
        return Utility.getInstallTime() / 1000;
    }

    @Override
    protected HttpCall buildRequest(String path, String version, String... extras) {
        // This loader uses a literal host rather than ServerConfig.getBaseUrl().
        String url = "https://api.example";
        HttpCallBuilder builder = RequestFactory.createWithHost(this.context, url, ServerConfig.ApiType.BASE_IF);
        builder.setParser(new StringParser());
        builder.addHeader(EncodingUtil.decode("WC1Qb3dlci1CeQ==", "utf8"), DeviceInfoBuilder.buildReport(context));
        builder.setVersion(version);
        // The same app id "203" is sent by FixedConfigLoader and PurchaseVerifier.
        builder.addParam("appid", "203");
        // A long value passed to addParam, whereas the other parameters here are strings.
        builder.addParam("inst", getInstallTimeSeconds());

        return builder.build();
    }

    @Override
    protected JSONObject loadFromCache(CacheEntry entry, String path, String... extras) {
        return null;
    }

    @Override
    protected JSONObject parseResponse(HttpCall response, String path, String... extras) {
        try {
            if (response != null && response.getResult() != null) {
                String jsonStr = (String) response.getResult();
                if (!TextUtils.isEmpty(jsonStr)) {
                    // Shift and parse steps are the same as in every loader in this package.
                    String finalJson = ShiftCodec.shift(jsonStr, -15);
                    JSONObject jsonObject = new JSONObject(finalJson);
                    return jsonObject;
                }
            }
        } catch (Exception exception) {

        }
        // Returned for a null or empty response and for any parse exception.
        return null;
    }
}
