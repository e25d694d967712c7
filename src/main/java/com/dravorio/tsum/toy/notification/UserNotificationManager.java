/*
 * Stores and reads notification values in the app preferences through PrefsUtil. It uses
 * MyApplication.appInstance, which Application.onCreate must already have set.
 */
package com.dravorio.tsum.toy.notification;

import com.dravorio.tsum.toy.MyApplication;
import com.dravorio.tsum.toy.util.PrefsUtil;

public class UserNotificationManager {
    public static final String KEY_CURRENT_LEVEL = "notif_cur_level";
    public static final String KEY_LAUNCH_NOTIFICATION = "notif_launch_id";

    /**
     * Records the notification that launched the app.
     */
    public static void launchFromNotification(int notifyId) {
        PrefsUtil.putInt(MyApplication.appInstance, KEY_LAUNCH_NOTIFICATION, notifyId);
    }

    public static int getCurrentLevel() {
        // Returns 0 when no level has been stored.
        return PrefsUtil.getInt(MyApplication.appInstance, KEY_CURRENT_LEVEL, 0);
    }
}
