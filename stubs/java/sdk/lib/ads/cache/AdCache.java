// Stand-in for the ad SDK's ad cache: empty unless a test puts an ad in.
package sdk.lib.ads.cache;

import java.util.HashMap;
import java.util.Map;

public class AdCache {
    private static final Map<Integer, Object> ADS = new HashMap<>();

    public static synchronized Object getCachedAd(int type) {
        return ADS.get(type);
    }

    public static synchronized void putCachedAd(int type, Object ad) {
        ADS.put(type, ad);
    }

    public static synchronized Object removeCachedAd(int type) {
        return ADS.remove(type);
    }
}
