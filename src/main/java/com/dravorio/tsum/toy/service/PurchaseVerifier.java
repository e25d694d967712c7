/*
 * Sends purchase details to a server for verification. Both the request path and the host come
 * from ServiceKeys. Three extras become a JSON object that is attached as "data", together with
 * app id "203", and the call is built with buildWithBody. Unlike the other loaders, it adds no
 * device-report header. The reply is shifted by -15, parsed and returned, or null on failure.
 */
package com.dravorio.tsum.toy.service;

import android.content.Context;
import android.text.TextUtils;

import com.dravorio.tsum.toy.util.ServiceKeys;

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

public class PurchaseVerifier extends BaseLoader<JSONObject> {
    /**
     * The BaseLoader path is read from a ServiceKeys field when the class initializes.
     */
    public static final String PURCHASE_PATH = ServiceKeys.trackingId;

    public PurchaseVerifier(Context cxt) {
        super(cxt, PURCHASE_PATH);
    }

    @Override
    protected HttpCall buildRequest(String path, String version, String... extras) {
        // The host is another ServiceKeys field rather than a ServerConfig URL.
        String baseUrl = ServiceKeys.secondaryKey;
        HttpCallBuilder ev = RequestFactory.createWithHost(this.context, baseUrl, ServerConfig.ApiType.BASE_IF);
        ev.setParser(new StringParser());
        ev.setVersion(version);
        ev.addParam("appId", "203");
        JSONObject purchaseData = buildPurchaseData(extras);
        ev.addJson("data", purchaseData);

        // Every other loader here calls build(); this one calls buildWithBody() and uses addJson
        // for the payload.
        HttpCall requestData = ev.buildWithBody();
        return requestData;
    }

    /**
     * Fields in order: extras[0] type, extras[1] id, extras[2] token. Only JSONException is
     * caught, so with fewer than three extras an ArrayIndexOutOfBoundsException reaches
     * buildRequest's caller.
     */
    private JSONObject buildPurchaseData(String... extras) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("productType", extras[0]);
            jsonObject.put("productId", extras[1]);
            jsonObject.put("productToken", extras[2]);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    protected JSONObject loadFromCache(CacheEntry bg, String path, String... extras) {
        // Always null: verification results are never cached.
        return null;
    }

    @Override
    protected JSONObject parseResponse(HttpCall response, String path, String... extras) {
        try {
            if (response != null && response.getResult() != null) {
                String jsonStr = (String) response.getResult();
                if (!TextUtils.isEmpty(jsonStr)) {
                    // Same -15 shift as the other loaders.
                    String finalJson = ShiftCodec.shift(jsonStr, -15);
                    JSONObject jsonObject = new JSONObject(finalJson);
                    return jsonObject;
                }
            }
        } catch (Exception exception) {

        }
        // Null when the reply is missing, empty or not JSON.
        return null;
    }
}
