/*
 * Fires a one-time Firebase event when remote config allows it. A stored boolean preference
 * suppresses repeats. The configured value must equal exactly 1 for the event to go out. After
 * sending, the preference is set true so later calls return early.
 */
package com.dravorio.tsum.toy.analytics;

import android.content.Context;

import com.dravorio.tsum.toy.util.PrefsUtil;
import com.dravorio.tsum.toy.util.RemoteConfigManager;
import com.dravorio.tsum.toy.util.ServiceKeys;

public class AnalyticsLauncher {

    public static void trackIfEnabled(Context context) {
        if (isSuppressed(context, "")) {
            return;
        }

        int timesLimit = RemoteConfigManager.getInstance().getValueByKey(ServiceKeys.decodeString(""), 0);
        // Any value other than 1, including the default 0, skips the event without setting the
        // flag, so a later call can still send it.
        if (timesLimit != 1) {
            return;
        }

        String event = ServiceKeys.decodeString("");
        // The instance must exist before the static sendEvent, which does nothing while the
        // FirebaseAnalytics field is null.
        FirebaseAnalyticsHelper.getInstance(context);
        FirebaseAnalyticsHelper.sendEvent(event, "");
        setStatus(context, "");
    }

    private static boolean isSuppressed(Context context, String key) {
        return PrefsUtil.getBoolean(context, key, false);
    }

    private static void setStatus(Context context, String key) {
        PrefsUtil.putBoolean(context, key, true);
    }

}
