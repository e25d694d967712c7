/*
 * Fetches the server's current timestamp through the BaseLoader framework. buildRequest targets
 * ServerConfig's base URL and sets a StringParser on the request. parseResponse shifts the raw
 * text by -15, the opposite amount to the 15 used in DeviceInfoBuilder, then parses it as JSON and
 * reads "ts". A missing response, a missing result or bad JSON all give -1. loadFromCache always
 * returns null.
 */
package com.dravorio.tsum.toy.service;

import android.content.Context;

import lib.base.cache.CacheEntry;
import lib.base.http.request.HttpCall;
import lib.base.http.request.HttpCallBuilder;
import lib.base.http.request.StringParser;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.core.loader.BaseLoader;
import sdk.core.loader.RequestFactory;
import sdk.core.loader.ServerConfig;
import sdk.core.util.codec.ShiftCodec;

public class ServerTimeRequest extends BaseLoader<Long> {

    public ServerTimeRequest(Context context) {
        super(context, ServerConfig.getServiceUri());
    }

    @Override
    protected HttpCall buildRequest(String serviceRequestUri, String version, String... params) {

        HttpCallBuilder builder = RequestFactory
                .createWithHost(context, ServerConfig.getBaseUrl(), ServerConfig.ApiType.BASE_IF);

        builder.setParser(new StringParser());
        builder.setVersion(version);

        return builder.build();

    }

    @Override
    protected Long parseResponse(HttpCall response, String serviceRequestUri, String... params) {

        if (response == null)
            return -1L;

        Object timestamp = response.getResult();

        if (timestamp != null) {

            String data = timestamp.toString();

            try {

                JSONObject obj = new JSONObject(ShiftCodec.shift(data, -15));

                // optLong falls back to -1 when "ts" is absent or not numeric, matching the other
                // failure returns.
                return obj.optLong("ts", -1);

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        return -1L;

    }

    @Override
    protected Long loadFromCache(CacheEntry entry, String serviceRequestUri, String... params) {
        return null;
    }

}
