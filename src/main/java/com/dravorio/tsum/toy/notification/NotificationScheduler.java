package com.dravorio.tsum.toy.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * Schedules the wakeup notification while the game is in the background.
 */
public class NotificationScheduler {
    public static final int WAKEUP_ID = 10;
    public static final long WAKEUP_DELAY = 6 * 60 * 60 * 1000L;

    public static void onPause(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + WAKEUP_DELAY, wakeupIntent(context));
    }

    public static void onResume(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(wakeupIntent(context));
    }

    private static PendingIntent wakeupIntent(Context context) {
        Intent intent = new Intent(context, NotificationBroadcastReceiver.class);
        intent.setAction(NotificationBroadcastReceiver.ACTION_SHOW);
        intent.putExtra(NotificationBroadcastReceiver.EXTRA_ID, WAKEUP_ID);
        intent.putExtra(NotificationBroadcastReceiver.EXTRA_INSTANT, true);
        return PendingIntent.getBroadcast(context, WAKEUP_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
