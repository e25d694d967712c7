// Stand-in for the SDK's referrer requery limit: requeries are counted in SdkPrefs.
package lib.core.referrer.check;

import android.content.Context;

import sdk.core.util.tools.SdkPrefs;

public class ReferrerChecker {
    public static boolean shouldRequery(Context context, int maxTimes, boolean force) {
        SdkPrefs prefs = SdkPrefs.getInstance(context);
        long count = prefs.getLong("referrer_requery_count", 0L);
        if (!force && count >= maxTimes) {
            return false;
        }
        prefs.putLong("referrer_requery_count", count + 1);
        return true;
    }
}
