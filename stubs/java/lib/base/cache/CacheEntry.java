// Stand-in for the SDK's cache entry: the value is kept as Gson JSON.
package lib.base.cache;

import com.google.gson.Gson;

public class CacheEntry {
    private final String json;

    CacheEntry(String json) {
        this.json = json;
    }

    public <T> T getAs(Class<T> type) {
        return new Gson().fromJson(json, type);
    }
}
