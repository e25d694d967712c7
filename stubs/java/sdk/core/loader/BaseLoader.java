// Stand-in for the SDK's loader base: builds a request, sends it and parses the reply, or reads the cache.
package sdk.core.loader;

import android.content.Context;

import lib.base.cache.CacheEntry;
import lib.base.cache.CacheStore;
import lib.base.http.request.HttpCall;

public abstract class BaseLoader<T> {
    protected final Context context;
    protected String version;
    private final String path;

    public BaseLoader(Context context, String path) {
        this.context = context;
        this.path = path;
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            version = null;
        }
        if (version == null) {
            version = "";
        }
    }

    protected abstract HttpCall buildRequest(String path, String version, String... extras);

    protected abstract T loadFromCache(CacheEntry entry, String path, String... extras);

    protected abstract T parseResponse(HttpCall response, String path, String... extras);

    public T load(String... extras) {
        HttpCall call = buildRequest(path, version, extras);
        if (call == null) {
            return null;
        }
        call.execute(path);
        return parseResponse(call, path, extras);
    }

    public T loadCached(String... extras) {
        CacheEntry entry = CacheStore.load(path, extras.length > 0 ? extras[0] : "");
        if (entry == null) {
            return null;
        }
        return loadFromCache(entry, path, extras);
    }
}
