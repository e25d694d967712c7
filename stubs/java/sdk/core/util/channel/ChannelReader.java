// Stand-in for the SDK's channel reader: the channel id of the current SdkConfig.
package sdk.core.util.channel;

import android.content.Context;

import sdk.core.config.SdkConfig;
import sdk.core.config.SdkManager;

public class ChannelReader {
    public static String getChannel(Context context) {
        SdkConfig config = SdkManager.getCurrentConfig();
        if (config == null || config.getChannelId() == null) {
            return "";
        }
        return config.getChannelId();
    }
}
