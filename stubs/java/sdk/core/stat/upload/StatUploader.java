// Stand-in for the SDK's stat uploader: sends stats to the game server on a background thread.
package sdk.core.stat.upload;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import lib.base.cache.CacheEntry;
import lib.base.http.request.HttpCall;
import lib.base.http.request.HttpCallBuilder;
import sdk.core.config.SdkConfig;
import sdk.core.config.SdkManager;
import sdk.core.loader.BaseLoader;
import sdk.core.loader.RequestFactory;

public class StatUploader {
    public static void upload(final Context context, final String path, final Map<String, String> params,
                              final String version, final Runnable onDone) {
        new Thread() {
            @Override
            public void run() {
                new StatLoader(context, path, params, version).load();
                SdkConfig config = SdkManager.getCurrentConfig();
                if (config != null && config.getAnalyticsListener() != null) {
                    config.getAnalyticsListener().onSendEvents("stat", path, version);
                }
                if (onDone != null) {
                    onDone.run();
                }
            }
        }.start();
    }

    public static void uploadEvent(Context context, String value, String version) {
        Map<String, String> params = new HashMap<>();
        if (value != null) {
            params.put("value", value);
        }
        upload(context, "stat/event", params, version, null);
    }

    private static class StatLoader extends BaseLoader<Object> {
        private final Map<String, String> params;

        StatLoader(Context context, String path, Map<String, String> params, String version) {
            super(context, path);
            this.params = params;
            this.version = version;
        }

        @Override
        protected HttpCall buildRequest(String path, String version, String... extras) {
            HttpCallBuilder builder = RequestFactory.createDefault(context);
            builder.setVersion(version);
            if (params != null) {
                for (Map.Entry<String, String> e : params.entrySet()) {
                    builder.addParam(e.getKey(), e.getValue());
                }
            }
            return builder.build();
        }

        @Override
        protected Object loadFromCache(CacheEntry entry, String path, String... extras) {
            return null;
        }

        @Override
        protected Object parseResponse(HttpCall response, String path, String... extras) {
            return response.getResult();
        }
    }
}
