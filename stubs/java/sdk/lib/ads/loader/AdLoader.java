// Stand-in for the ad SDK's loader: no ad network here, so load only logs; show uses AdCache.
package sdk.lib.ads.loader;

import android.app.Activity;
import android.util.Log;

import sdk.lib.ads.cache.AdCache;

public class AdLoader {
    private final int type;

    public AdLoader(Activity activity, int type) {
        this.type = type;
    }

    public void load() {
        Log.i("AdLoader", "load " + type);
    }

    public boolean show(int type) {
        Object ad = AdCache.removeCachedAd(type);
        if (ad == null) {
            return false;
        }
        Log.i("AdLoader", "show " + type + " " + ad);
        return true;
    }
}
