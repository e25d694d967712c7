// Stand-in for the SDK's ad statistics: the event goes to the current config's AnalyticsListener.
package sdk.core.ads.stat;

import android.content.Context;
import android.os.Bundle;

import sdk.core.api.callback.AnalyticsListener;
import sdk.core.config.SdkConfig;
import sdk.core.config.SdkManager;

public class AdStatistics {
    public static void upload(Context context, String adType, String action, String source, int slotId, String extra) {
        SdkConfig config = SdkManager.getCurrentConfig();
        AnalyticsListener listener = config == null ? null : config.getAnalyticsListener();
        if (listener == null) {
            return;
        }
        listener.onSendEvents("ad_" + action, adType, source + "-" + slotId);
        Bundle bundle = new Bundle();
        bundle.putString("type", adType);
        bundle.putString("source", source);
        bundle.putInt("slot", slotId);
        listener.onLogEvent("ad_" + action, bundle);
    }
}
