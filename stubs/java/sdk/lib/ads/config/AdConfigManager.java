// Stand-in for the ad SDK's config manager: no entries unless a test puts one.
package sdk.lib.ads.config;

import java.util.HashMap;
import java.util.Map;

import sdk.lib.ads.config.model.AdEntry;

public class AdConfigManager {
    private static final AdConfigManager INSTANCE = new AdConfigManager();
    private final Map<Integer, AdEntry> entries = new HashMap<>();

    public static AdConfigManager getInstance() {
        return INSTANCE;
    }

    public synchronized AdEntry getEntry(int type) {
        return entries.get(type);
    }

    public synchronized void putEntry(int type, AdEntry entry) {
        entries.put(type, entry);
    }
}
