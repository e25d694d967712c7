// Stand-in for the SDK's configuration: holds what the app sets and the SDK reads back.
package sdk.core.config;

import sdk.core.api.callback.AnalyticsListener;
import sdk.core.api.callback.UpgradeListener;

public class SdkConfig {
    private String appKey;
    private String serverUrl;
    private String gameId;
    private String channelId;
    private String sdkVersion;
    private AnalyticsListener analyticsListener;

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public void setApiHost(String apiHost) {
    }

    public void setCacheSize(int cacheSize) {
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public void setBuildFlavor(String buildFlavor) {
    }

    public void setClientSecret(String clientSecret) {
    }

    public void setClientToken(String clientToken) {
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void putParam(String key, String value) {
    }

    public void setPrimaryEndpoint(String url, String userAgent) {
    }

    public void setSecondaryEndpoint(String url, String userAgent) {
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public void setAppId(String appId) {
    }

    public void setUpgradeListener(UpgradeListener upgradeListener) {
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
