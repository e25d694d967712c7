/*
 * Requests content-unlock data from ServerConfig's base URL. The request carries only the version
 * and the device-report header, and no extras are read. The reply is shifted by -15 and parsed
 * into a JSONObject, which is returned without caching; otherwise the result is null.
 */
package com.dravorio.tsum.toy.service;

import android.content.Context;
import android.text.TextUtils;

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

public class ContentUnlockLoader extends BaseLoader<JSONObject> {
    public ContentUnlockLoader(Context cxt) {
        super(cxt, "cont/ulct");
    }

    @Override
    protected HttpCall buildRequest(String path, String version, String... extras) {
        // The host comes from ServerConfig at each call, so it follows any change made there.
        String url = ServerConfig.getBaseUrl();
        HttpCallBuilder builder = RequestFactory.createWithHost(this.context, url, ServerConfig.ApiType.BASE_IF);
        builder.setParser(new StringParser());
        builder.addHeader(EncodingUtil.decode("WC1Qb3dlci1CeQ==", "utf8"), DeviceInfoBuilder.buildReport(context));
        builder.setVersion(version);
        // No parameters are added; the extras passed in are ignored.
        return builder.build();
    }

    @Override
    protected JSONObject loadFromCache(CacheEntry entry, String path, String... extras) {
        // No caching: every load hits the network.
        return null;
    }

    @Override
    protected JSONObject parseResponse(HttpCall response, String path, String... extras) {
        try {
            if (response != null && response.getResult() != null) {
                String jsonStr = (String) response.getResult();
                if (!TextUtils.isEmpty(jsonStr)) {
                    // Same decoding step as the other loaders.
                    String finalJson = ShiftCodec.shift(jsonStr, -15);
                    JSONObject jsonObject = new JSONObject(finalJson);
                    return jsonObject;
                }
            }
        } catch (Exception exception) {

        }
        // Any missing, empty or malformed reply ends as null.
        return null;
    }
}
