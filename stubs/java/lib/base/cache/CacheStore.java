// Stand-in for the SDK's response cache: entries live in the SharedPreferences file "cache_store".
package lib.base.cache;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class CacheStore {
    public static void save(String group, long durationMs, Object value, String path, String key) {
        JSONObject record = new JSONObject();
        try {
            record.put("expires", System.currentTimeMillis() + durationMs);
            record.put("value", new Gson().toJson(value));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        prefs().edit().putString(path + "|" + key, record.toString()).apply();
    }

    public static CacheEntry load(String path, String key) {
        String name = path + "|" + key;
        String text = prefs().getString(name, null);
        if (text == null) {
            return null;
        }
        try {
            JSONObject record = new JSONObject(text);
            if (record.getLong("expires") > System.currentTimeMillis()) {
                return new CacheEntry(record.getString("value"));
            }
        } catch (JSONException e) {
            // unreadable entries are dropped like expired ones
        }
        prefs().edit().remove(name).apply();
        return null;
    }

    private static SharedPreferences prefs() {
        return ActivityThread.currentApplication().getSharedPreferences("cache_store", Context.MODE_PRIVATE);
    }
}
