/*
 * Lazily creates one wrapper around FirebaseRemoteConfig, set up with developer mode off and
 * in-app defaults from the remote_config_defaults XML resource. fetchConfig requests values with a
 * one-hour cache and can activate them once the fetch succeeds. activateFetched can also be called
 * separately. The getters read the currently active values, so fetched values appear only after
 * activation.
 */
package com.dravorio.tsum.toy.util;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.dravorio.tsum.toymod.R;

public class RemoteConfigManager {

    private static RemoteConfigManager instance;
    private FirebaseRemoteConfig remoteConfig;


    private RemoteConfigManager() {

    }

    /**
     * initConfig runs right after construction, so remoteConfig is set before the first
     * getInstance returns.
     */
    public static RemoteConfigManager getInstance() {
        if(instance == null) {
            instance = new RemoteConfigManager();
            instance.initConfig();
        }
        return instance;
    }

    private void initConfig() {

        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build();

        remoteConfig = FirebaseRemoteConfig.getInstance();
        remoteConfig.setConfigSettings(configSettings);
        remoteConfig.setDefaults(R.xml.remote_config_defaults);

    }

    public boolean activateFetched() {
        return remoteConfig.activateFetched();
    }

    public void fetchConfig(boolean activateOnSuccess) {

        // With 3600 seconds, a fetch within an hour of the last successful one is served from the
        // cached values instead of the service.
        long cacheExpiration = 3600; // 1 hour in seconds.
        // If your app is using developer mode, cacheExpiration is set to 0, so each fetch will
        // retrieve values from the service.
        if (remoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
            cacheExpiration = 0;
        }

        remoteConfig.fetch(cacheExpiration)
                .addOnCompleteListener(new OnCompleteListener<Void>() {

                    @Override
                    public void onComplete(Task<Void> task) {
                        // Activation happens only on success and when the flag is true. Otherwise,
                        // fetched values wait until activateFetched is called.
                        if (task.isSuccessful() && activateOnSuccess) {
                            remoteConfig.activateFetched();
                        }
                    }

                });

    }

    public boolean isADWCheckLogEnable() {
        return remoteConfig.getBoolean("adw_check_log_enable");
    }

    public boolean isUserBehaviorLogEnable() {
        return remoteConfig.getBoolean("user_behavior_log_enable");
    }

    /**
     * The value is read as text and parsed as an int. For example, "7" gives 7, while "", "abc" or
     * "1.5" give defaultValue.
     */
    public int getValueByKey(String key, int defaultValue) {
        try {
            return Integer.parseInt(remoteConfig.getString(key));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

}
