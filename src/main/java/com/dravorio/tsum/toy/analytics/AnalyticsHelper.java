/*
 * Wraps an analytics client (l_2 and its recorder k_2) in a lazily built singleton and routes
 * events, views and reach/login counts to it. Static maps hold A/B test data: test ids with their
 * id lists, each test's group, and real-time flags. checkRealTime and updateUserGroup derive two
 * static fields from these maps. Every sendEvent first attaches the current user-group JSON, and
 * the real-time flag is ORed into the call. Reach events are throttled by a static timestamp: a
 * login sends "reach" first only when more than ten minutes have passed or the day has changed.
 */
package com.dravorio.tsum.toy.analytics;

import android.content.Context;
import android.text.TextUtils;

import com.dravorio.tsum.toy.util.RemoteConfigManager;
import com.dravorio.tsum.toy.util.ServiceKeys;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import m.a.a.k_2;
import m.a.a.l_2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsHelper {
    private Context mContext;

    private l_2 mSelfAnalytics;
    private k_2 mRecorder;

    private static AnalyticsHelper sInstance;
    /**
     * Maps a test id to its TestGroup; updateUserGroup and getTestUserGroup read it.
     */
    public static final HashMap<String, TestGroup> GROUP_MAP = new HashMap<>();
    public static final HashMap<String, Integer> REAL_TIME_MAP = new HashMap();
    /**
     * Maps a test id to a list of integers; only lists that contain 1290 count in checkRealTime
     * and getTestUserGroup.
     */
    private static final HashMap<String, List<Integer>> AB_TEST_MAP = new HashMap();
    /**
     * Computed during class initialisation while the maps are still empty, so it starts false;
     * checkRealTime must be called again to refresh it once the maps hold data.
     */
    public static boolean mRealTimeReport = checkRealTime();
    /**
     * Also computed at class load from an empty GROUP_MAP, so it starts null until updateUserGroup
     * is called again.
     */
    public static JSONArray mUserGroupJson = updateUserGroup();
    /**
     * A value of 0 makes the first sendLoginAnalytics call send a reach event, because the elapsed
     * time is huge.
     */
    public static long send_reach_analytics_lasttime = 0;

    private AnalyticsHelper(Context context) {

        if (context == null) {
            throw new IllegalArgumentException("context cannot be null");
        }

        // "203" matches the appid that AdLogRequest sends.
        this.mSelfAnalytics = l_2.d(context, "203", ServiceKeys.appVersionTag, null);

        this.mRecorder = mSelfAnalytics.f();

        mSelfAnalytics.h(false);
    }


    /**
     * Returns true if any test list contains 1290 and REAL_TIME_MAP holds any value of 1; the two
     * checks are not tied to the same key. It also writes the result into mRealTimeReport.
     */
    public static boolean checkRealTime() {
        if (AB_TEST_MAP.size() > 0) {
            for (Map.Entry<String, List<Integer>> entry : AB_TEST_MAP.entrySet()) {
                List<Integer> testIds = entry.getValue();
                if (testIds != null && testIds.size() > 0 && testIds.contains(1290) && REAL_TIME_MAP.containsValue(1)) {
                    mRealTimeReport = true;
                    return true;
                }
            }
        }
        mRealTimeReport = false;
        return false;
    }

    /**
     * Locks on l_2.class. Only the first caller's context is used; a null context on that first
     * call throws IllegalArgumentException from the constructor.
     */
    public static AnalyticsHelper getInstance(Context context) {

        synchronized (l_2.class) {
            if (sInstance == null) {
                sInstance = new AnalyticsHelper(context);
                sInstance.mContext = context.getApplicationContext();
            }
        }
        return sInstance;
    }

    /**
     * Returns the group only when the test's id list contains 1290 and GROUP_MAP has a non-null
     * entry; every other case returns null.
     */
    public static String getTestUserGroup(String testId) {
        if (TextUtils.isEmpty(testId)) {
            return null;
        }

        if (AB_TEST_MAP.size() > 0) {

            if (AB_TEST_MAP.containsKey(testId)) {
                List<Integer> testIds = AB_TEST_MAP.get(testId);
                if (testIds != null && testIds.size() > 0
                        && testIds.contains(1290) && GROUP_MAP.containsKey(testId)) {
                    TestGroup result = GROUP_MAP.get(testId);
                    if (result != null) {
                        return result.group;
                    }
                }
            }
        }

        return null;
    }


    public void init() {
        if (mSelfAnalytics == null) {
            return;
        }
        mSelfAnalytics.g();

    }

    /**
     * Compares year and day of year in the default time zone. For example, 23:59 and 00:01 of the
     * next day differ even though they are two minutes apart.
     */
    public static boolean isSameDay(long time1, long time2) {
        try {
            boolean result = false;
            Calendar cal1 = Calendar.getInstance();
            cal1.setTime(new Date(time1));
            Calendar cal2 = Calendar.getInstance();
            cal2.setTime(new Date(time2));
            int year1 = cal1.get(Calendar.YEAR);
            int year2 = cal2.get(Calendar.YEAR);
            if (year1 == year2) {
                int day1 = cal1.get(Calendar.DAY_OF_YEAR);
                int day2 = cal2.get(Calendar.DAY_OF_YEAR);
                result = day1 == day2;
            }
            return result;
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * True when more than 600000 ms (10 minutes) have passed. For a 6-minute gap from 23:55 to
     * 00:01, it is still true because the day changed.
     */
    private static boolean mustSendActiveAnalytic() {

        long now = System.currentTimeMillis();

        boolean result = (now - send_reach_analytics_lasttime > 10 * 60 * 1000);
        if (!result) {
            result = !isSameDay(now, send_reach_analytics_lasttime);
        }
        return result;
    }

    public void sendReachAnalytics() {
        // The timestamp is stored after sending, so it records the last reach actually sent.
        sendBasicAnalytics("reach");
        send_reach_analytics_lasttime = System.currentTimeMillis();
    }

    public void sendLoginAnalytics() {
        if (mustSendActiveAnalytic()) {
            sendReachAnalytics();
        }

        // "login" is always sent; "reach" goes before it only when the throttle allows.
        sendBasicAnalytics("login");
    }

    /**
     * The static helpers do nothing until getInstance has created the singleton, so events sent
     * earlier are dropped.
     */
    public static void sendEvents(String key, String value, String label) {
        if (sInstance != null) {
            sInstance.sendEvent(key, value, label);
        }
    }

    public static void sendRealTimeEvents(String key, String value, String label) {
        if (sInstance != null) {
            sInstance.sendEvent(key, value, label, true);
        }
    }

    public void sendAdwCheckRequestLog(String check) {
        if (!RemoteConfigManager.getInstance().isADWCheckLogEnable()) {
            return;
        }

        try {
            String key = "adw_check";
            // All adw_check logs are gated by remote config and always sent as real-time events.
            sendEvent(key, "request", check, true);
        } catch (Exception e) {

        }
    }

    public void sendAdwCheckResponseLog(String installed, String check) {

        if (!RemoteConfigManager.getInstance().isADWCheckLogEnable()) {
            return;
        }

        try {
            String key = "adw_check";
            sendEvent(key, installed, check, true);
        } catch (Exception e) {

        }
    }

    public void sendAdwCheckRequestExitLog(String check) {

        if (!RemoteConfigManager.getInstance().isADWCheckLogEnable()) {
            return;
        }
        try {
            String key = "adw_check";
            sendEvent(key, "request_exit", check, true);
        } catch (Exception e) {

        }
    }

    public static void sendNotificationShowAnalytics(Context context, String id, String type) {

        if (context == null) {
            return;
        }

        try {
            // Creates the singleton if it does not exist yet, unlike sendEvents.
            AnalyticsHelper.getInstance(context).sendEvent("notification_show", id, type);
        } catch (Exception e) {

        }

    }

    public void sendEvent(String key, String value, String label) {
        sendEvent(key, value, label, false);
    }

    public void sendEvent(String key, String value, String label, boolean realtime) {
        if (mRecorder == null) {
            return;
        }
        // The current user-group array, possibly null, is set on the client before each event.
        mSelfAnalytics.i(mUserGroupJson);
        // The real-time flag sent is true if either the global flag or the caller's flag is set.
        mRecorder.d(key, value, label, mRealTimeReport || realtime);
    }

    public void sendBasicAnalytics(String value) {
        if (mRecorder == null) {
            return;
        }
        mRecorder.c(value);
    }

    /**
     * Builds entries like {"testid":"t1","group":"B","realtime":1}, skipping null TestGroups. It
     * stores the result in mUserGroupJson and returns it, or null when nothing was added.
     */
    public static JSONArray updateUserGroup() {
        if (GROUP_MAP.size() > 0) {
            JSONArray list = new JSONArray();
            for (Map.Entry<String, TestGroup> entry : GROUP_MAP.entrySet()) {

                JSONObject group = new JSONObject();
                TestGroup test = entry.getValue();
                if (test != null) {
                    try {
                        group.put("testid", entry.getKey());
                        group.put("group", test.group);
                        group.put("realtime", test.realtime);
                    } catch (JSONException e) {

                    }
                    list.put(group);
                }
            }
            if (list.length() > 0) {
                mUserGroupJson = list;
                return list;
            }
        }
        mUserGroupJson = null;
        return null;

    }

    public void sendView(String value) {
        if (mRecorder == null) {
            return;
        }
        mRecorder.e(value);
    }
}
