/*
 * Receives the alarms set by NotificationScheduler and posts a wakeup or daily challenge
 * notification. The title and content come from one of three randomly picked variants.
 * createPendingIntent builds the delete intent that brings dismissals back here.
 */
package com.dravorio.tsum.toy.notification;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dravorio.tsum.toy.UnityPlayerActivity;

import java.util.Random;

/**
 * Shows the scheduled wakeup or daily challenge notification when its alarm fires with the game in
 * the background.
 * A dismissed notification also comes here (its delete intent) and needs nothing more.
 */
public class NotificationBroadcastReceiver extends BroadcastReceiver {
    public static final String ACTION_SHOW = "com.dravorio.tsum.toy.notification.SHOW";
    public static final String ACTION_DELETE = "com.dravorio.tsum.toy.notification.DELETE";
    public static final String EXTRA_ID = "notify_id";
    public static final String EXTRA_INSTANT = "instant";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Delete broadcasts, and alarms that fire while UnityPlayerActivity.mIsRunning is set,
        // stop here with nothing shown.
        if (!ACTION_SHOW.equals(intent.getAction()) || UnityPlayerActivity.mIsRunning) {
            return;
        }
        // A missing id falls back to the wakeup notification.
        int notifyId = intent.getIntExtra(EXTRA_ID, NotificationScheduler.WAKEUP_ID);
        boolean instant = intent.getBooleanExtra(EXTRA_INSTANT, false);
        if (instant) {
            UnityPlayerActivity.mWakeUpBackground = true;
        }
        // index is 0, 1 or 2 and picks the same variant for both title and content.
        int index = new Random().nextInt(3);
        boolean dailyChallenge = notifyId == NotificationScheduler.DAILY_CHALLENGE_ID;
        String title = dailyChallenge ? NotificationHelper.getDailyChallengeTitle(context, index)
                : NotificationHelper.getWakeupTitle(context, index);
        String content = dailyChallenge ? NotificationHelper.getDailyChallengeContent(context, index)
                : NotificationHelper.getWakeupContent(context, index);
        NotificationHelper.showCustomNotification(context, notifyId, title, content, instant);
    }

    public static PendingIntent createPendingIntent(Context context, int notifyId) {
        Intent intent = new Intent(context, NotificationBroadcastReceiver.class);
        intent.setAction(ACTION_DELETE);
        intent.putExtra(EXTRA_ID, notifyId);
        // The request code is the notification id, so each id keeps its own delete PendingIntent.
        // FLAG_UPDATE_CURRENT refreshes the extras of an existing one.
        return PendingIntent.getBroadcast(context, notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
