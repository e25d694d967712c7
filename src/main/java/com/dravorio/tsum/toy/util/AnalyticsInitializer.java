/*
 * Builds one SdkConfig from ServiceKeys constants and fixed values, then hands it to SdkManager.
 * Before that, it attaches listeners that route SDK analytics events to FirebaseAnalyticsHelper
 * and AnalyticsHelper, and it registers a DefaultModule. The listeners hold this object's context
 * and use it each time an event is logged.
 */
package com.dravorio.tsum.toy.util;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.dravorio.tsum.toy.analytics.AnalyticsHelper;
import com.dravorio.tsum.toy.analytics.FirebaseAnalyticsHelper;

import sdk.core.api.callback.AnalyticsListener;
import sdk.core.api.callback.UpgradeListener;
import sdk.core.config.ModuleRegistry;
import sdk.core.config.SdkConfig;
import sdk.core.config.SdkManager;
import sdk.core.module.DefaultModule;

public class AnalyticsInitializer {

    private Context context;

    public AnalyticsInitializer(Context context) {
        super();
        this.context = context;
    }

    public void initAnalytics() {

        SdkConfig cfg = new SdkConfig();

        cfg.setAppKey(ServiceKeys.appKey);
        cfg.setServerUrl(ServiceKeys.serverUrl);
        cfg.setApiHost(ServiceKeys.apiHost);
        // 50 * 1024 * 1024 evaluates to 52,428,800.
        cfg.setCacheSize(50 * 1024 * 1024);
        cfg.setGameId(ServiceKeys.gameId);
        cfg.setBuildFlavor(ServiceKeys.buildFlavor);
        cfg.setClientSecret(ServiceKeys.clientSecret);
        cfg.setClientToken(ServiceKeys.clientToken);
        cfg.setChannelId(ServiceKeys.channelId);
        cfg.putParam(ServiceKeys.appVersionTag, "203");

        // The primary and secondary endpoints are given the same URL and user agent.
        cfg.setPrimaryEndpoint(ServiceKeys.serverUrl, ServiceKeys.userAgent);
        cfg.setSecondaryEndpoint(ServiceKeys.serverUrl, ServiceKeys.userAgent);
        cfg.setSdkVersion("1.2.9");
        cfg.setAppId("203");
        cfg.setUpgradeListener(new UpgradeListener() {
        });

        cfg.setAnalyticsListener(new AnalyticsListener() {
            @Override
            public void onLogEvent(String key, Bundle bundle) {

                // Events with a null or empty key are dropped before reaching Firebase;
                // getInstance is called with the stored context before each static sendEvent.
                if (!TextUtils.isEmpty(key)) {
                    FirebaseAnalyticsHelper.getInstance(context);
                    FirebaseAnalyticsHelper.sendEvent(key, bundle);
                }

            }
            @Override
            public void onSendEvents(String key, String attribute, String value) {
                AnalyticsHelper.sendEvents(key, attribute, value);
            }
        });

        // The module is registered before SdkManager.init is called with the config.
        ModuleRegistry.getInstance().register(new DefaultModule(context,
                8));

        SdkManager.getInstance(context).init(cfg);

    }

}
