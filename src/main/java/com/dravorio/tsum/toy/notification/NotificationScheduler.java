/*
 * Sets two RTC_WAKEUP alarms when the game pauses and cancels them when it resumes. Both fire a
 * SHOW broadcast to NotificationBroadcastReceiver that carries the notification id and
 * instant=true.
 */
package com.dravorio.tsum.toy.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * Schedules the wakeup and daily challenge notifications while the game is in the background.
 */
public class NotificationScheduler {
    public static final int WAKEUP_ID = 10;
    /**
     * 6 h is 21,600,000 ms; the daily challenge delay of 24 h is 86,400,000 ms.
     */
    public static final long WAKEUP_DELAY = 6 * 60 * 60 * 1000L;
    public static final int DAILY_CHALLENGE_ID = 11;
    public static final long DAILY_CHALLENGE_DELAY = 24 * 60 * 60 * 1000L;

    public static void onPause(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        long now = System.currentTimeMillis();
        // Setting an alarm for an equal PendingIntent replaces the earlier one, so repeated pauses
        // push both alarms later instead of stacking them.
        alarmManager.set(AlarmManager.RTC_WAKEUP, now + WAKEUP_DELAY, showIntent(context, WAKEUP_ID));
        alarmManager.set(AlarmManager.RTC_WAKEUP, now + DAILY_CHALLENGE_DELAY, showIntent(context, DAILY_CHALLENGE_ID));
    }

    public static void onResume(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Cancel matches because showIntent rebuilds the same action, component and request code
        // that onPause used.
        alarmManager.cancel(showIntent(context, WAKEUP_ID));
        alarmManager.cancel(showIntent(context, DAILY_CHALLENGE_ID));
    }

    private static PendingIntent showIntent(Context context, int notifyId) {
        Intent intent = new Intent(context, NotificationBroadcastReceiver.class);
        intent.setAction(NotificationBroadcastReceiver.ACTION_SHOW);
        intent.putExtra(NotificationBroadcastReceiver.EXTRA_ID, notifyId);
        intent.putExtra(NotificationBroadcastReceiver.EXTRA_INSTANT, true);
        return PendingIntent.getBroadcast(context, notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
