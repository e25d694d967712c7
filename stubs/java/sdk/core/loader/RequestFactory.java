// Stand-in for the SDK's request factory: builders aimed at the game server or a given host.
package sdk.core.loader;

import android.content.Context;

import lib.base.http.request.HttpCallBuilder;

public class RequestFactory {
    public static HttpCallBuilder createDefault(Context context) {
        return new HttpCallBuilder(context, ServerConfig.getBaseUrl());
    }

    public static HttpCallBuilder createWithHost(Context context, String host, ServerConfig.ApiType type) {
        return new HttpCallBuilder(context, host);
    }

    public static HttpCallBuilder createWithBaseUrl(Context context, String baseUrl) {
        return new HttpCallBuilder(context, baseUrl);
    }

    public static HttpCallBuilder createSimple(Context context, boolean useBaseUrl, String host) {
        return new HttpCallBuilder(context, useBaseUrl ? ServerConfig.getBaseUrl() : host);
    }
}
