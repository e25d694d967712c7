/*
 * Tests the notification code end to end on Robolectric. They cover the custom notification's
 * view, channel, intents and analytics, the title and content lookup by index, and alarms
 * scheduled on pause and cancelled on resume that post notifications only in the background. They
 * also check what a launch from a notification records, logs and tells the game. Every test reads
 * the same application context and the shadow of its NotificationManager, and checks results
 * through ShadowLog entries and the messages sent to UnityPlayer.
 */
package com.dravorio.tsum.toy;

import static com.dravorio.tsum.toy.UnityPlayerActivity.*;
import static com.dravorio.tsum.toy.notification.NotificationHelper.*;
import static com.dravorio.tsum.toy.notification.UserNotificationManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.view.View;
import android.widget.*;

import com.dravorio.tsum.toy.notification.*;
import com.dravorio.tsum.toy.util.PrefsUtil;
import com.dravorio.tsum.toymod.R;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.robolectric.shadows.*;

import java.util.Arrays;
import java.util.List;

public class NotificationTest extends GameTestBase {

    final Context ctx = MyApplication.appInstance;
    final NotificationManager manager = ctx.getSystemService(NotificationManager.class);
    /**
     * The Robolectric shadow keeps every notification posted through manager, so tests can read
     * them by id and count them.
     */
    final ShadowNotificationManager shown = shadowOf(manager);

    static boolean logged(String tag, String text) {
        // String.matches must match the whole message, so callers end their patterns with ".*"
        // when more text follows.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.matches(text));
    }

    static boolean ntf(String valueAndLabel) {
        // valueAndLabel is itself part of the regex, which lets callers pass a character class
        // such as "[5-9]" for a value the test can't predict.
        return logged("Analytics", "event key=ws_ntf value=" + valueAndLabel + ".*");
    }

    String string(String name) {
        // Looks a string resource up by its name so loops can build names such as "nt_dc_title" +
        // k; an unknown name gives id 0, and getString(0) throws Resources.NotFoundException.
        return ctx.getString(ctx.getResources().getIdentifier(name, "string", ctx.getPackageName()));
    }

    @Test
    public void customNotificationHasViewChannelIntentsAndShowEvent() {
        showCustomNotification(ctx, 10, "Title", "Text", true);
        // Each notification is posted under id 211 whatever its type id; in the background test a
        // second notification replaces the first at this id.
        Notification n = shown.getNotification(211);
        assertEquals("10", n.getChannelId());
        assertNotNull(manager.getNotificationChannel("10"));
        assertEquals(R.drawable.ic_sbar_daily_challenge, n.getSmallIcon().getResId());
        View view = n.contentView.apply(ctx, new FrameLayout(ctx));
        assertEquals("Title", ((TextView) view.findViewById(R.id.title)).getText());
        assertEquals("Text", ((TextView) view.findViewById(R.id.summary)).getText());
        int icon = shadowOf(((ImageView) view.findViewById(R.id.img)).getDrawable()).getCreatedFromResId();
        // Derives the background number from the drawn icon: its index among ntf_t1..ntf_t5 plus
        // 5, so ntf_t3 gives 2 + 5 = 7, and the range is 5 to 9, which the "[5-9]" pattern below
        // relies on.
        int bg = Arrays.asList(R.drawable.ntf_t1, R.drawable.ntf_t2, R.drawable.ntf_t3, R.drawable.ntf_t4,
                R.drawable.ntf_t5).indexOf(icon) + 5;

        // getSavedIntent returns the Intent wrapped by the PendingIntent, so its component and
        // extras can be checked without sending it.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertTrue(shadowOf(n.contentIntent).isActivityIntent());
        assertEquals(UnityPlayerActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(bg, open.getIntExtra(EXTRA_FROM_CUSTOM_BG, 0));
        assertTrue(shadowOf(n.deleteIntent).isBroadcastIntent());
        assertEquals(NotificationBroadcastReceiver.class.getName(),
                shadowOf(n.deleteIntent).getSavedIntent().getComponent().getClassName());
        // With the last argument true, the event value carries "inst" and the label carries
        // realtime=true; the call with false below checks neither.
        assertTrue(ntf("10_custom_inst_" + bg + " label=show realtime=true"));

        showCustomNotification(ctx, 11, "Title", "Text", false);
        assertTrue(ntf("11_custom_[5-9] label=show"));
    }

    @Test
    public void titlesAndContentsFollowTheIndexWithTheFirstAsFallback() {
        for (int i = -1; i < 4; i++) {
            // Out-of-range indexes fall back to the first text: i = -1 and i = 3 give k = 1, while
            // i = 0..2 give k = 1..3.
            int k = i < 0 || i > 2 ? 1 : i + 1;
            assertEquals(string("nt_dc_title" + k) + string("nt_dc_content" + k) + string("notify_wakeup_title" + k)
                    + string("notify_wakeup_content" + k), getDailyChallengeTitle(ctx, i)
                    + getDailyChallengeContent(ctx, i) + getWakeupTitle(ctx, i) + getWakeupContent(ctx, i));
        }
    }

    @Test
    public void backgroundSchedulesWakeupAndDailyChallengeResumeCancelsAndAlarmsShowThemOnlyInBackground()
            throws Exception {
        launch();
        // Cleared first so that the later assertTrue proves the wakeup alarm set it.
        mWakeUpBackground = false;
        ShadowAlarmManager alarms = shadowOf(ctx.getSystemService(AlarmManager.class));
        // Taken before pause so both trigger times can be checked within 1000 ms of it.
        long paused = System.currentTimeMillis();
        controller.pause();
        List<ShadowAlarmManager.ScheduledAlarm> set = alarms.getScheduledAlarms();
        assertEquals(2, set.size());
        assertEquals(AlarmManager.RTC_WAKEUP, set.get(0).type);
        // The first alarm is the wakeup at 6 h (21,600,000 ms); the second, the daily challenge,
        // fires at 24 h.
        assertEquals(paused + 6 * 3600_000L, set.get(0).triggerAtTime, 1000);
        assertEquals(AlarmManager.RTC_WAKEUP, set.get(1).type);
        assertEquals(paused + 24 * 3600_000L, set.get(1).triggerAtTime, 1000);
        controller.resume();
        // Resuming cancels both alarms, but the PendingIntents kept in set can still be sent by
        // hand.
        assertNull(alarms.getNextScheduledAlarm());
        set.get(0).operation.send();
        set.get(1).operation.send();
        settle(100);
        // Firing both alarms while the activity is in the foreground posts nothing.
        assertEquals(0, shown.size());

        controller.pause().stop();
        // A broadcast built by createPendingIntent alone posts nothing, while the alarm operations
        // sent below do.
        NotificationBroadcastReceiver.createPendingIntent(ctx, 10).send();
        settle(100);
        assertEquals(0, shown.size());
        // The next scheduled alarm is the earlier one, the 6 h wakeup, so it posts on channel 10
        // and sets mWakeUpBackground.
        alarms.getNextScheduledAlarm().operation.send();
        settle(100);
        assertEquals("10", shown.getNotification(211).getChannelId());
        assertTrue(mWakeUpBackground);

        alarms.getNextScheduledAlarm().operation.send();
        settle(100);
        Notification n = shown.getNotification(211);
        // The daily challenge notification has replaced the wakeup one at id 211, so only one is
        // shown.
        assertEquals(1, shown.size());
        assertEquals("11", n.getChannelId());
        View view = n.contentView.apply(ctx, new FrameLayout(ctx));
        assertTrue(Arrays.asList(string("nt_dc_title1"), string("nt_dc_title2"), string("nt_dc_title3"))
                .contains(((TextView) view.findViewById(R.id.title)).getText().toString()));
        n.contentIntent.send();
        // The click only records a started activity; handing it to the existing activity through
        // newIntent, then restart and resume, runs the launch-from-notification path.
        controller.newIntent(shadowOf((Application) ctx).getNextStartedActivity()).restart().resume();
        assertTrue(isFromDailyChallengeNotify());
        assertTrue(logged("FirebaseAnalytics", "logEvent Instant_daily_challange_notify_click .*"));
    }

    @Test
    public void launchFromNotificationRecordsLogsAndWakesTheGameOnceForInstantIds() throws Exception {
        // Stored so the click events can be checked for {coin=120, level=7}.
        PrefsUtil.putInt(ctx, NotificationUtil.PREF_KEY_COINS, 120);
        PrefsUtil.putInt(ctx, KEY_CURRENT_LEVEL, 7);
        // Set before the first click so the launch can consume the wakeup.
        mWakeUpBackground = true;
        showCustomNotification(ctx, 10, "Title", "Text", true);
        shown.getNotification(211).contentIntent.send();
        Intent open = shadowOf((Application) ctx).getNextStartedActivity();
        launch(open);
        assertTrue(isFromInstantWakeNotify() && !isFromDailyChallengeNotify());
        assertEquals(10, PrefsUtil.getInt(ctx, KEY_LAUNCH_NOTIFICATION, 0));
        assertTrue(ntf("10_custom_inst_"
                + open.getIntExtra(EXTRA_FROM_CUSTOM_BG, 0) + " label=click realtime=true"));
        // The brace is escaped because "{" is regex syntax.
        assertTrue(logged("FirebaseAnalytics", "logEvent Instant_wakeup_notify_click \\{coin=120, level=7}"));

        // Uses a new intent on the running activity to switch the launch to a daily challenge with
        // id 11; the event value "11_custom_6" shows that the fourth argument becomes the
        // background number.
        controller.newIntent(createIntentFromNtf(ctx, 11, -1, 6, false));
        assertTrue(isFromDailyChallengeNotify() && !isFromInstantWakeNotify());
        assertEquals(11, PrefsUtil.getInt(ctx, KEY_LAUNCH_NOTIFICATION, 0));
        assertTrue(ntf("11_custom_6 label=click"));
        assertTrue(logged("FirebaseAnalytics", "logEvent Instant_daily_challange_notify_click \\{coin=120, level=7}"));

        mWakeUpBackground = true;
        controller.newIntent(createIntentFromNtf(ctx, 9, -1, 5, true));
        assertTrue(isFromDailyChallengeNotify() && ntf("9_custom_inst_5 label=click") && mWakeUpBackground);
        mWakeUpBackground = false;
        // mWakeUpBackground was true before both the first and the third launch, yet only one
        // OnInstantWakeInvoke message was sent.
        assertEquals(1, UnityPlayer.messages.stream().filter(m -> m.contains("OnInstantWakeInvoke")).count());
        // The first two launches logged one Firebase click each, so the id 9 launch logged none to
        // Firebase even though it logged its ws_ntf click.
        assertEquals(2, ShadowLog.getLogsForTag("FirebaseAnalytics").stream().filter(l -> l.msg.contains("_click")).count());
    }
}
