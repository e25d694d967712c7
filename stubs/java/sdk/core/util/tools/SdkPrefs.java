// Stand-in for the SDK's preferences: launch state and flags in the SharedPreferences file "sdk_prefs".
package sdk.core.util.tools;

import android.content.Context;
import android.content.SharedPreferences;

public class SdkPrefs {
    private final SharedPreferences prefs;

    private SdkPrefs(Context context) {
        prefs = context.getSharedPreferences("sdk_prefs", Context.MODE_PRIVATE);
    }

    public static SdkPrefs getInstance(Context context) {
        return new SdkPrefs(context);
    }

    public long getInstallTime() {
        return prefs.getLong("install_time", 0L);
    }

    public long getLastLaunchTime() {
        return prefs.getLong("last_launch_time", 0L);
    }

    public String getSessionId() {
        return prefs.getString("session_id", "");
    }

    public String getInstallVersion() {
        return prefs.getString("install_version", "");
    }

    public long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }
}
