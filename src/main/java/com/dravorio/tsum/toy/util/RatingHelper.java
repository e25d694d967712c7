package com.dravorio.tsum.toy.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Asks for a rating: counts the game's trigger events and opens the store page.
 */
public class RatingHelper {
    private static final String KEY_TRIGGER_TIMES = "rating_trigger_times";
    private static final int TRIGGER_TIMES = 3;

    public static void show(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
        activity.startActivity(intent);
    }

    public static void recordTriggerEvent(Context context) {
        PrefsUtil.putInt(context, KEY_TRIGGER_TIMES, PrefsUtil.getInt(context, KEY_TRIGGER_TIMES, 0) + 1);
    }

    /**
     * Shows the store page once enough trigger events have been counted, and starts counting anew.
     */
    public static boolean checkTrigger(Activity activity) {
        if (activity == null || PrefsUtil.getInt(activity, KEY_TRIGGER_TIMES, 0) < TRIGGER_TIMES) {
            return false;
        }
        PrefsUtil.putInt(activity, KEY_TRIGGER_TIMES, 0);
        show(activity);
        return true;
    }
}
