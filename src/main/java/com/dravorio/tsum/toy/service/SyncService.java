/*
 * Runs one sync pass for each intent it receives, on IntentService's worker thread. runSync is
 * also what SyncServiceJbS calls. Each pass may send the online log, with at most one report per
 * ten minutes. It always reports a stat event and reach analytics, then activates the fetched
 * remote config and starts a new fetch.
 */
package com.dravorio.tsum.toy.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.dravorio.tsum.toy.analytics.AnalyticsHelper;
import com.dravorio.tsum.toy.analytics.StatReporter;
import com.dravorio.tsum.toy.util.RemoteConfigManager;

import sdk.core.util.report.OnlineReporter;

public class SyncService extends IntentService {
    public SyncService() {
        super("SyncService");
    }

    /**
     * The throttle timestamp lives in the "block" preferences file. reportEvent runs on every
     * call, whether or not the online log was due.
     */
    public static void reportOnlineLogIfDue(final Context cxt) {
        SharedPreferences preferences = cxt.getSharedPreferences("block", Context.MODE_PRIVATE);
        long lastReportTime = preferences.getLong("ONLINE_LOG_LAST_TIME", 0);
        long now = System.currentTimeMillis();
        // 10 * 60 * 1000 is 600,000 ms.
        long tenMinutes = 10 * 60 * 1000;
        if (now - lastReportTime > tenMinutes) {
            // The time is saved before the report starts, so the next report is held back ten
            // minutes even if this one never completes.
            preferences.edit().putLong("ONLINE_LOG_LAST_TIME", System.currentTimeMillis()).apply();
            OnlineReporter.report(cxt, new OnlineReporter.Callback() {
                @Override
                public void onComplete() {
                    // The first-stat report waits until the online report calls back.
                    StatReporter.reportFirstStat(cxt);
                }
            });
        }

        StatReporter.reportEvent(cxt, null);
    }

    public static void runSync(Context cxt) {
        reportOnlineLogIfDue(cxt);
        AnalyticsHelper.getInstance(cxt.getApplicationContext()).sendReachAnalytics();
        // Activating first makes values from an earlier fetch live now; the fetch started next
        // only takes effect on a later pass.
        RemoteConfigManager.getInstance().activateFetched();
        RemoteConfigManager.getInstance().fetchConfig(true);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        runSync(this);
    }
}
