/*
 * Bridge between Unity and AdManager. Load and show requests are posted to the activity's UI
 * thread, while ready checks call AdManager directly on the caller's thread. Ad events go back to
 * the Unity object "AdBridge", with the type sent as a string.
 */
package com.dravorio.tsum.toy.adbridge;

import android.app.Activity;
import android.util.Log;

import com.dravorio.tsum.toy.UnityPlayerActivity;
import com.unity3d.player.UnityPlayer;

public class UnityAdBridge {

    public static void loadAd(int type) {
        runSafelyOnUiThread(new LoadAdTask(type));
    }

    public static void showAd(final int type) {
        runSafelyOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdManager.showAd(type);
            }
        });
    }

    public static void onAdLoaded(int type) {
        // Unity receives the type as text, so type 2 arrives as "2".
        UnityPlayer.UnitySendMessage("AdBridge", "OnAdLoaded", String.valueOf(type));
    }

    public static void onAdFailure(int type) {
        UnityPlayer.UnitySendMessage("AdBridge", "OnAdFailure", String.valueOf(type));
    }

    public static void onAdRewarded(int type) {
        UnityPlayer.UnitySendMessage("AdBridge", "OnAdRewarded", String.valueOf(type));
    }

    public static void onAdClicked(int type) {
        UnityPlayer.UnitySendMessage("AdBridge", "OnAdClicked", String.valueOf(type));
    }

    public static void onAdClosed(int type) {
        UnityPlayer.UnitySendMessage("AdBridge", "OnAdClosed", String.valueOf(type));
    }

    public static boolean isAdLoaded(int type) {
        return AdManager.isAdReady(type);
    }

    public static boolean isAdLoadedWhenShow(int type) {
        return AdManager.isAdLoadedWhenShow(type);
    }

    public static boolean isLoadAdOnVideoClose(int type) {
        return AdManager.isLoadAdOnVideoClose(type);
    }

    public static boolean isShowLoading(int type) {
        return AdManager.isShowLoading(type);
    }

    /**
     * When sPlayerActivity is null the task is dropped without notice, and any exception it throws
     * is printed and swallowed so it cannot escape onto the UI thread.
     */
    private static void runSafelyOnUiThread(final Runnable task) {
        Activity activity = UnityPlayerActivity.sPlayerActivity;
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        task.run();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Logged at error level under the tag "unity_log" by way of the UI thread, so the message is
     * lost while no activity exists.
     */
    public static void logMsg(final String msg) {
        runSafelyOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.e("unity_log", msg);
            }
        });
    }
}
