/*
 * Static entry points that read level content and level-replacement rules. Content comes from
 * LevelContentLoader: cached reads run on the calling thread, and load calls run on AsyncTask
 * background threads. Replacement rules are parsed again from the activity's config JSON on every
 * call.
 */
package com.dravorio.tsum.toy.adbridge;

import android.content.Context;
import android.text.TextUtils;

import com.dravorio.tsum.toy.MyApplication;
import com.dravorio.tsum.toy.UnityPlayerActivity;
import com.dravorio.tsum.toy.model.LevelData;
import com.dravorio.tsum.toy.service.LevelContentLoader;
import com.dravorio.tsum.toy.util.PrefsUtil;
import android.os.AsyncTask;

import org.json.JSONObject;

public class LevelBridge {

    private static Context getContext() {
        return MyApplication.appInstance.getApplicationContext();
    }

    public static String getLevelData(int levelId) {
        LevelData data = new LevelContentLoader(getContext()).loadCached(String.valueOf(levelId));
        if (data != null) {
            return data.getContent();
        }
        // An uncached level gives an empty string.
        return "";
    }

    public static boolean isReplaceLevel(int id) {
        try {
            JSONObject json = new JSONObject(UnityPlayerActivity.sPlayerActivity.mConfigString);
            JSONObject obj = json.optJSONObject("level_replace");
            if (obj == null) {
                return false;
            }
            int enable = obj.optInt("enable");
            int startLevel = obj.optInt("start_level", 0);
            int interval = obj.optInt("interval", 0);
            int remainder = obj.optInt("remainder", 0);
            // A level is replaced only when enable and interval are above zero, the id is at least
            // start_level, and id % interval equals remainder; with start_level 10, interval 5 and
            // remainder 2, levels 12 and 17 are replaced but 7 is not.
            if (!(enable <= 0 || interval <= 0 || id < startLevel || id % interval != remainder)) {
                return true;
            }
        } catch (Exception e) {
            // missing or malformed config: no replacement
        }
        return false;
    }

    public static boolean isTestLevel() {
        String levelVersionId = PrefsUtil.getString(getContext(), "lvl_version_id");
        // A "t" anywhere in the stored version id, in either case, marks a test level.
        return !TextUtils.isEmpty(levelVersionId) && levelVersionId.toLowerCase().contains("t");
    }

    public static void reqLevelCf() {
        // Rounds the saved level down to a multiple of 200 and adds 1, so 437 gives 401 and 150
        // gives 1.
        final int nextLevel = (((MyApplication.appInstance.getPreferences().getInt("notif_cur_level", 0) / 200) * 200) + 1);
        new AsyncTask<Void, Void, LevelData>() {
            @Override
            protected LevelData doInBackground(Void... voids) {
                return new LevelContentLoader(LevelBridge.getContext()).load(String.valueOf(nextLevel));
            }

            @Override
            protected void onPostExecute(LevelData levelData) {
                super.onPostExecute(levelData);
            }
        }.execute();
    }

    public static void requestLevelData(final int levelStart, final int levelEnd) {
        new AsyncTask<Void, Void, LevelData>() {
            @Override
            protected LevelData doInBackground(Void... voids) {
                return new LevelContentLoader(LevelBridge.getContext()).load(String.valueOf(levelStart), String.valueOf(levelEnd));
            }
        }.execute();
    }

    public static String getLevelInfo(int type, int levelId, int id) {
        return "";
    }
}
