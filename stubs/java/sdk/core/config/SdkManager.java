// Stand-in for the SDK's entry point: keeps the config and records launch state in "sdk_prefs".
package sdk.core.config;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class SdkManager {
    private static SdkConfig currentConfig;
    private final Context context;

    private SdkManager(Context context) {
        this.context = context;
    }

    public static SdkManager getInstance(Context context) {
        return new SdkManager(context);
    }

    public void init(SdkConfig config) {
        currentConfig = config;
        SharedPreferences prefs = context.getSharedPreferences("sdk_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        long now = System.currentTimeMillis();
        if (prefs.getLong("install_time", 0L) == 0L) {
            editor.putLong("install_time", now);
            String versionName = null;
            try {
                versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (Exception e) {
                // no version known
            }
            editor.putString("install_version", versionName == null ? "" : versionName);
        }
        editor.putLong("last_launch_time", now);
        editor.putString("session_id", UUID.randomUUID().toString());
        editor.apply();
    }

    public static SdkConfig getCurrentConfig() {
        return currentConfig;
    }
}
