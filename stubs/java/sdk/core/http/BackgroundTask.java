// Stand-in for the SDK's HTTP helper: builds the SDK header text from the config.
package sdk.core.http;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.core.config.SdkConfig;

public class BackgroundTask {
    public static String buildHttpHeader(SdkConfig config, Map<String, String> extra) {
        if (config == null) {
            return "";
        }
        JSONObject json = new JSONObject();
        try {
            json.put("app_key", config.getAppKey());
            json.put("game_id", config.getGameId());
            json.put("sdk_version", config.getSdkVersion());
            json.put("channel", config.getChannelId());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json.toString();
    }
}
