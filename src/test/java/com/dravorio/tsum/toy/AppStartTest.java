/*
 * Checks how UnityPlayerActivity starts up through the shared launch helper. It attaches and
 * starts the engine view, shows the splash and its progress bar and later hides them, connects
 * billing, logs the analytics login, sends each of the two cfg requests and hides the banner. Time
 * moves by advancing the Robolectric main looper, so the twenty-second splash timeout is tested
 * without waiting that long. The last test clears UnityPlayer.calls after launch so that only the
 * lifecycle and input calls it makes are compared, in order.
 */
package com.dravorio.tsum.toy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.android.billingclient.api.BillingClient;
import com.dravorio.tsum.toymod.R;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

public class AppStartTest extends GameTestBase {

    @Test
    public void launchStartsEngineViewSplashBillingAnalyticsConfigAndBanner() throws Exception {
        // Both cfg answers are written before launch because start-up requests them. The hill
        // value of 1 is what later makes isHill true.
        serve("cfg/foo", "{\"expired\":3600,\"config\":{\"hill\":1}}");
        serve("cfg/tve", "{\"expired\":3600,\"config\":{\"rv\":2}}");
        launch();

        FrameLayout playLayout = activity.findViewById(R.id.unity_player_layout);
        assertTrue(playLayout.getChildAt(0) instanceof UnityPlayer);
        assertTrue(UnityPlayer.calls.contains("start") && UnityPlayer.calls.contains("resume"));

        // The splash is checked after a second of looper time, so the progress bar has moved past
        // zero while the splash is still up.
        settle(1000);
        View splash = activity.findViewById(R.id.splash);
        assertEquals(View.VISIBLE, splash.getVisibility());
        assertTrue(((ProgressBar) activity.findViewById(R.id.progress_loading)).getProgress() > 0);

        assertEquals(BillingClient.BillingResponse.OK, activity.getBillingManager().getBillingClientResponseCode());
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(l -> l.msg.startsWith("logEvent login")));
        // One request per path shows that start-up fetches each config once.
        waitFor(() -> requests("cfg/foo").size() == 1 && requests("cfg/tve").size() == 1);
        waitFor(() -> UnityPlayerActivity.isHill());
        // The test polls until the HideBanner message has been recorded and only then expects the
        // banner container to be GONE.
        waitForMessage("PaymentController", "HideBanner", "");
        assertEquals(View.GONE, activity.mBannerContainer.getVisibility());
    }

    @Test
    public void hideAndroidSplashRunsTheBarToFullAndHidesTheSplash() {
        launch();
        ProgressBar bar = activity.findViewById(R.id.progress_loading);
        View splash = activity.findViewById(R.id.splash);

        // hideAndroidSplash is static and acts on the launched activity. The settle lets the
        // posted work bring the bar to 100 and hide the splash.
        UnityPlayerActivity.hideAndroidSplash();
        settle(1000);

        assertEquals(100, bar.getProgress());
        assertEquals(View.GONE, splash.getVisibility());
    }

    @Test
    public void splashHidesItselfAfterTwentySeconds() {
        // The start time is taken before launch because launch already advances the looper clock
        // in its settle. Measuring from here places the first check 19 s after this point, not 19
        // s after launch.
        long shown = SystemClock.uptimeMillis();
        launch();
        View splash = activity.findViewById(R.id.splash);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(shown + 19000 - SystemClock.uptimeMillis()));
        assertEquals(View.VISIBLE, splash.getVisibility());

        // Two more seconds pass the 20 s mark, and the extra settle lets the hide finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        settle(1000);
        assertEquals(View.GONE, splash.getVisibility());
    }

    @Test
    public void lifecycleAndInputReachTheEngineAndPauseStoresLastPlayTime() {
        launch();
        // Drops the start and resume calls made by launch, so the list holds only this test's
        // calls.
        UnityPlayer.calls.clear();

        controller.pause();
        // Pausing writes last_play_time into the Unity player prefs file, which is named after the
        // package.
        long lastPlay = activity.getSharedPreferences(activity.getPackageName() + ".v2.playerprefs", 0)
                .getLong("last_play_time", 0);
        assertTrue(lastPlay > 0);
        assertFalse(UnityPlayerActivity.mIsRunning);
        controller.resume();
        assertTrue(UnityPlayerActivity.mIsRunning);
        activity.onWindowFocusChanged(true);
        activity.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        // This KeyEvent constructor makes a multi-character event whose key code is 0, which is
        // recorded as key 0.
        activity.dispatchKeyEvent(new KeyEvent(0, "ab", 0, 0));
        activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        controller.pause().stop();

        // KEYCODE_A is 29 and ACTION_DOWN is touch action 0. The final pause and stop come from
        // the chained controller call.
        assertEquals("[pause, resume, focus true, key 29, key 0, touch 0, pause, stop]", UnityPlayer.calls.toString());
    }
}
