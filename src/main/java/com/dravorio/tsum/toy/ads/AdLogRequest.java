/*
 * Sends a batch of ad log records to a logging endpoint as one JSON request. The caller passes a
 * JSONArray, and the constructor wraps it under a "data" key. When BaseLoader loads, buildRequest
 * targets the LOG_PATH host, adds a device-report header and the app id, and attaches that
 * payload. The response yields no value, and the cache path is disabled.
 */
package com.dravorio.tsum.toy.ads;

import android.content.Context;

import com.dravorio.tsum.toy.service.DeviceInfoBuilder;
import com.dravorio.tsum.toy.util.ServiceKeys;

import lib.base.cache.CacheEntry;
import lib.base.http.request.HttpCall;
import lib.base.http.request.HttpCallBuilder;
import sdk.core.loader.BaseLoader;
import sdk.core.net.JsonResponseParser;
import sdk.core.loader.RequestFactory;
import sdk.core.loader.ServerConfig;
import sdk.core.util.codec.EncodingUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdLogRequest extends BaseLoader<Void> {

    /**
     * Holds {"data": body}; it is assigned before the put, so a failed put leaves an empty object
     * rather than null.
     */
    private JSONObject payload;
    public static final String LOG_PATH = ServiceKeys.appVersionTag;

    public AdLogRequest(Context context, JSONArray body) {
        // The path given to the superclass does not decide the target, because buildRequest
        // ignores its url argument and builds the host from LOG_PATH.
        super(context, "log/foobar");


        try {
            payload = new JSONObject();
            payload.put("data", body);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected HttpCall buildRequest(String url, String method, String... params) {
        // Host and path come from LOG_PATH with the BASE_IF API type; the url parameter plays no
        // part.
        HttpCallBuilder request = RequestFactory.createWithHost(context, LOG_PATH, ServerConfig.ApiType.BASE_IF);

        request.setParser(new JsonResponseParser());
        // The header name is produced at runtime by EncodingUtil.decode from an encoded literal,
        // and its value is the device report for this context.
        request.addHeader(EncodingUtil.decode("WC1Qb3dlci1CeQ==", "utf8"), DeviceInfoBuilder.buildReport(context));

        // The method argument from the loader is passed on as the request version.
        request.setVersion(method);
        request.addParam("appid", "203");
        request.addJson("data", payload);

        return request.build();
    }

    @Override
    protected Void parseResponse(HttpCall response, String url, String... params) {

        // Exceptions are caught here, so a null, malformed or non-object result ends the same way
        // as a good one, with null.
        try {
            if (response != null && response.getResult() != null) {

                JSONObject ret = (JSONObject) response.getResult();
                if (ret != null) {
                    ret.optJSONObject("data");
                }
            }
        } catch (Exception e) {

        }

        return null;
    }

    /**
     * Returns null for every cache entry, so a log request is never answered from cache.
     */
    @Override
    protected Void loadFromCache(CacheEntry entry, String url, String... params) {
        return null;
    }

}
