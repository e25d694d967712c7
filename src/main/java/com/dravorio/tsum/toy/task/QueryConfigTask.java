/*
 * Returns a cached test configuration string from preferences and refreshes it in the background
 * when needed. queryConfig reads the cached config, its last update time and its expiry span. It
 * starts a refresh when nothing is cached, or when a refresh is forced and the span has passed.
 * The caller always gets the value read before any refresh, so a first call on an empty cache
 * returns that empty value. A valid reply rewrites all three preference keys and forwards the
 * config to a Unity object.
 */
package com.dravorio.tsum.toy.task;

import android.text.TextUtils;

import com.dravorio.tsum.toy.MyApplication;
import com.dravorio.tsum.toy.service.ConfigQueryLoader;
import com.dravorio.tsum.toy.util.PrefsUtil;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

import android.os.AsyncTask;

public class QueryConfigTask {

    public static final String KEY_TEST_CONFIG = "tst_cfg";
    public static final String KEY_LAST_TEST_CONFIG_UPDATE_TIME = "lst_tst_cfg_tim";
    public static final String KEY_TEST_CONFIG_EXPIRE_TIME = "tst_cfg_exp_tim";

    public static String getConfig() {
        // Passing false means this call triggers a network fetch only when no config is cached
        // yet.
        return queryConfig(false);
    }

    public static String queryConfig(boolean forceRefresh) {

        String config = PrefsUtil.getString(MyApplication.appInstance, KEY_TEST_CONFIG);
        long lastUpdateTime = PrefsUtil.getLong(MyApplication.appInstance, KEY_LAST_TEST_CONFIG_UPDATE_TIME);
        long expireTime = PrefsUtil.getLong(MyApplication.appInstance, KEY_TEST_CONFIG_EXPIRE_TIME);

        // Example: lastUpdateTime 1000, expireTime 500, now 1600 and forceRefresh true gives 600 >
        // 500, so a refresh starts. With forceRefresh false, only an empty cache starts one. The
        // stored expiry is compared directly against a millisecond difference.
        if (TextUtils.isEmpty(config) ||
                (forceRefresh && System.currentTimeMillis() - lastUpdateTime > expireTime)) {

            new AsyncTask<Void, Void, JSONObject>() {

                @Override
                protected JSONObject doInBackground(Void... args) {
                    // appInstance is a static that may be null, so it is checked again on each
                    // thread before use.
                    if (MyApplication.appInstance == null)
                        return null;

                    ConfigQueryLoader cfgLoader = new ConfigQueryLoader(MyApplication.appInstance);
                    return cfgLoader.load();
                }

                @Override
                protected void onPostExecute(JSONObject jsonObj) {

                    if (MyApplication.appInstance == null)
                        return;

                    if (jsonObj != null) {
                        try {
                            int result = jsonObj.optInt("result");
                            long expireTime = jsonObj.optLong("expired");
                            String userGroup = jsonObj.optString("group");
                            JSONObject configJson = jsonObj.optJSONObject("config");

                            //result = 1，合法数据
                            if (result == 1 && configJson != null && !TextUtils.isEmpty(configJson.toString()) &&
                                    !TextUtils.isEmpty(userGroup)) {

                                PrefsUtil.putLong(MyApplication.appInstance,
                                        KEY_TEST_CONFIG_EXPIRE_TIME,
                                        expireTime);

                                PrefsUtil.putLong(MyApplication.appInstance,
                                        KEY_LAST_TEST_CONFIG_UPDATE_TIME,
                                        System.currentTimeMillis());

                                PrefsUtil.putString(MyApplication.appInstance,
                                        KEY_TEST_CONFIG,
                                        configJson.toString());

                                // The config JSON text is delivered through UnitySendMessage to
                                // the OnUserGroupUpdate method of the named GameObject, after the
                                // preferences are written.
                                UnityPlayer.UnitySendMessage("GameMaster(Clone)/BridgeChecker",
                                        "OnUserGroupUpdate",
                                        configJson.toString());

                            }
                        } catch (Exception e) {
                        }
                    }
                }
            }.execute();

        }

        return config;

    }

}
