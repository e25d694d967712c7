// Stand-in for the SDK's configuration: holds what the app sets.
package sdk.core.config;

import java.util.HashMap;
import java.util.Map;

import sdk.core.api.callback.AnalyticsListener;
import sdk.core.api.callback.UpgradeListener;

public class SdkConfig {
    private String appKey;
    private String serverUrl;
    private String apiHost;
    private int cacheSize;
    private String gameId;
    private String buildFlavor;
    private String clientSecret;
    private String clientToken;
    private String channelId;
    private final Map<String, String> params = new HashMap<>();
    private String primaryUrl;
    private String primaryUserAgent;
    private String secondaryUrl;
    private String secondaryUserAgent;
    private String sdkVersion;
    private String appId;
    private UpgradeListener upgradeListener;
    private AnalyticsListener analyticsListener;

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public void setApiHost(String apiHost) {
        this.apiHost = apiHost;
    }

    public void setCacheSize(int cacheSize) {
        this.cacheSize = cacheSize;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public void setBuildFlavor(String buildFlavor) {
        this.buildFlavor = buildFlavor;
    }

    public void setClientSecret(String clientSecret) {
        this.clientSecret = clientSecret;
    }

    public void setClientToken(String clientToken) {
        this.clientToken = clientToken;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void putParam(String key, String value) {
        params.put(key, value);
    }

    public void setPrimaryEndpoint(String url, String userAgent) {
        primaryUrl = url;
        primaryUserAgent = userAgent;
    }

    public void setSecondaryEndpoint(String url, String userAgent) {
        secondaryUrl = url;
        secondaryUserAgent = userAgent;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setUpgradeListener(UpgradeListener upgradeListener) {
        this.upgradeListener = upgradeListener;
    }

    public void setAnalyticsListener(AnalyticsListener analyticsListener) {
        this.analyticsListener = analyticsListener;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public String getChannelId() {
        return channelId;
    }

    public AnalyticsListener getAnalyticsListener() {
        return analyticsListener;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getGameId() {
        return gameId;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }
}
