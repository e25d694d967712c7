package com.dravorio.tsum.toy;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.dravorio.tsum.toy.analytics.AnalyticsHelper;
import com.dravorio.tsum.toy.service.SyncServiceJbS;
import com.dravorio.tsum.toy.util.AnalyticsInitializer;
import com.dravorio.tsum.toy.util.Utility;

public class MyApplication extends Application {

    public static MyApplication appInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        appInstance = this;

        new AnalyticsInitializer(this).initAnalytics();
        AnalyticsHelper.getInstance(this).init();
        Utility.recordInstallTime();
        SyncServiceJbS.scheduleSync(this);
    }

    /**
     * The app's one preferences file, shared with PrefsUtil and SyncService.
     */
    public SharedPreferences getPreferences() {
        return getSharedPreferences(Utility.APP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Called by the config loader once the server config has been fetched.
     */
    public void onConfigFetched() {
        AnalyticsHelper.sendEvents("config", "fetched", "");
    }
}
