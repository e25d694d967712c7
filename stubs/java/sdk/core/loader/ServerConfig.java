// Stand-in for the SDK's server settings: the system property server.url wins over the SDK config.
package sdk.core.loader;

import sdk.core.config.SdkConfig;
import sdk.core.config.SdkManager;

public class ServerConfig {
    public enum ApiType { BASE_IF }

    public static String getBaseUrl() {
        String url = System.getProperty("server.url");
        if (url != null && !url.isEmpty()) {
            return url;
        }
        SdkConfig config = SdkManager.getCurrentConfig();
        if (config != null && config.getServerUrl() != null) {
            return config.getServerUrl();
        }
        return "";
    }

    public static String getServiceUri() {
        return "sys/time";
    }
}
