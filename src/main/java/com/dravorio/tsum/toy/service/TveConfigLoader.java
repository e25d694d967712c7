/*
 * Loads a config from the endpoint set up by RequestFactory.createSimple. The config object from
 * the reply is saved to preferences, together with the fetch time and the "expired" value. A fresh
 * parse of the full reply is returned, and nothing is read from cache.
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

public class TveConfigLoader extends BaseLoader<JSONObject> {
    public TveConfigLoader(Context cxt) {
        super(cxt, "cfg/tve");
    }

    @Override
    protected HttpCall buildRequest(String path, String version, String... extras) {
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
        try {
            if (response != null && response.getResult() != null) {
                String jsonStr = (String) response.getResult();
                if (!TextUtils.isEmpty(jsonStr)) {
                    String finalJson = ShiftCodec.shift(jsonStr, -15);
                    JSONObject jsonObject = new JSONObject(finalJson);
                    // optLong yields 0 when "expired" is absent, and that 0 is stored as-is.
                    long expired = jsonObject.optLong("expired");
                    // If "config" is missing, toString() on the next line throws and is caught, so
                    // null is returned and no preferences are written.
                    JSONObject jsonConfig = jsonObject.optJSONObject("config");
                    // The values are written through MyApplication.appInstance, not the loader's
                    // own context.
                    PrefsUtil.putString(MyApplication.appInstance, "key_rv_cfg", jsonConfig.toString());
                    PrefsUtil.putLong(MyApplication.appInstance, "rv_last_time", System.currentTimeMillis());
                    PrefsUtil.putLong(MyApplication.appInstance, "rv_expire_time", expired);

                    // The reply is parsed again, so the caller gets a separate object from the one
                    // read above.
                    JSONObject newJson = new JSONObject(finalJson);
                    return newJson;
                }
            }
        } catch (Exception exception) {

        }
        return null;
    }
}
