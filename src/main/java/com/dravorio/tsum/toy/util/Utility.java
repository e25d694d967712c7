/*
 * Static helpers for the app and its Unity activity. They cover package version lookups,
 * install-time and flag storage in SdkPrefs, and feature-switch and rating checks. They also build
 * APK-install and email intents and check whether packages are installed. Many helpers read the
 * static MyApplication.appInstance or UnityPlayerActivity.sPlayerActivity, and several return a
 * fixed fallback when appInstance is null. Where a helper catches an exception, it returns a
 * default value instead of throwing.
 */
package com.dravorio.tsum.toy.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.dravorio.tsum.toy.MyApplication;
import com.dravorio.tsum.toy.UnityPlayerActivity;
import com.dravorio.tsum.toymod.R;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

import sdk.core.config.SdkManager;
import sdk.core.http.BackgroundTask;
import sdk.core.module.switches.FuncSwitch;
import sdk.core.util.codec.EncodingUtil;
import sdk.core.util.tools.SdkPrefs;

public class Utility {
    public static final String APP_NAME = "block";
    public static final String FUNC_SWITCH_RATING = "rate_us";
    public static final String SP_FIRST_LAUNCHER_KEYWORD = "SP_FIRST_LAUNCHER_KEYWORD";
    public static final String SP_INSTALL_TIME = "SP_INSTALL_TIME";
    public static final String IS_CHECK_ADWCVT = "is_check_adwcvt";

    /**
     * Any failure, including a null context, gives 0.
     */
    public static int getAppVersionCode(Context context) {
        int code;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            code = pi.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
            code = 0;
        }
        return code;
    }

    /**
     * Any failure leaves the initial empty string as the result.
     */
    public static String getAppVersionName(Context context) {
        String versionName = "";
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            versionName = pi.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    public static String getHttpHeader() {
        return BackgroundTask.buildHttpHeader(SdkManager.getCurrentConfig(), null);
    }

    /**
     * Without an application the current time is returned. With an application but no recorded
     * value, the result is 0, so 0 means recordInstallTime never stored a time.
     */
    public static long getInstallTime() {
        if (MyApplication.appInstance == null) {
            return System.currentTimeMillis();
        }

        return SdkPrefs.getInstance(MyApplication.appInstance).getLong(SP_INSTALL_TIME, 0L);
    }

    /**
     * The result is null when the activity is null or encoding throws, since the exception is
     * caught. Otherwise it is the toString of encodeBytes applied to the package name bytes.
     */
    public static String getLicenceId() {

        Object licenceId = null;

        try {
            licenceId = EncodingUtil.encodeBytes(UnityPlayerActivity.sPlayerActivity.getPackageName().getBytes(), 5, 18, null);
        } catch (Exception e) {
        }

        return licenceId == null ? null : licenceId.toString();

    }

    public static int getVersionCode() {
        return getAppVersionCode(MyApplication.appInstance);
    }

    public static void installAPKByFile(Context context, File apkFile) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // FLAG_ACTIVITY_NEW_TASK is needed when context is not an Activity, for example the
            // application context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri uri = Uri.fromFile(apkFile);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // From Android 7 on a file:// URI may not leave the app: share it through the FileProvider.
                uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apkFile);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            intent.setDataAndType(uri,
                    "application/vnd.android.package-archive");
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isCheckADWCVT() {
        if (MyApplication.appInstance == null) {
            return false;
        }

        return SdkPrefs.getInstance(MyApplication.appInstance).getBoolean(IS_CHECK_ADWCVT, false);
    }

    /**
     * Gives true only when the package manager finds the named package; NameNotFoundException
     * leaves the result false.
     */
    public static boolean isFacebookExist(Context context) {
        boolean result = false;
        PackageInfo facebookPackageInfo = null;
        try {
            facebookPackageInfo = context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (facebookPackageInfo != null) {
            result = true;
        }
        return result;
    }

    public static boolean isFuncSwitchOn(String funcName) {
        return FuncSwitch.getState(MyApplication.appInstance, funcName) == 1;
    }

    public static boolean isGooglePlayExist(Context context) {
        boolean result = false;
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo("com.android.vending", 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageInfo != null) {
            result = true;
        }
        return result;
    }

    /**
     * Days are compared in the default time zone. For example, 23:59 and 00:01 the next day give
     * different yyyyMMdd strings and return false.
     */
    public static boolean isSameDay(long t1, long t2) {
        try {
            DateFormat format = new SimpleDateFormat("yyyyMMdd");
            return format.format(t1).equals(format.format(t2));
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean ratingUsOnTrigger() {
        // The rating check runs only when the switch state is exactly 1.
        return !isFuncSwitchOn(FUNC_SWITCH_RATING) ? false : RatingHelper.checkTrigger(UnityPlayerActivity.sPlayerActivity);
    }

    /**
     * Stores the install time once. It returns early when the Unity player prefs hold a positive
     * last_play_time, or when a time is already stored. A fresh install stores the current time,
     * and every later call stops at one of the two checks. A user who already has last_play_time
     * never gets an install time, so getInstallTime returns 0 for them.
     */
    public static void recordInstallTime() {
        if (MyApplication.appInstance == null) {
            return;
        }

        // The preferences file name is the package name followed by ".v2.playerprefs".
        SharedPreferences sp = MyApplication.appInstance.getSharedPreferences(MyApplication.appInstance.getPackageName() + ".v2" + ".playerprefs", Context.MODE_PRIVATE);
        if (sp.getLong("last_play_time", 0) > 0) {
            return;
        }

        if (SdkPrefs.getInstance(MyApplication.appInstance).getLong(Utility.SP_INSTALL_TIME, 0) > 0) {
            return;
        }

        SdkPrefs.getInstance(MyApplication.appInstance).putLong(Utility.SP_INSTALL_TIME, System.currentTimeMillis());
    }

    public static void recordRatingTriggerEventTimes() {
        // Trigger events are counted only while the rating switch is on.
        if (!isFuncSwitchOn(FUNC_SWITCH_RATING)) {
            return;
        }

        RatingHelper.recordTriggerEvent(MyApplication.appInstance);
    }

    public static void sendEmail(Context context, String[] receiverAddress, String subject) {
        try {
            // ACTION_SENDTO with a mailto: URI limits the chooser to apps that handle email.
            Intent shareIntent = new Intent(Intent.ACTION_SENDTO);

            // set mail recipient
            StringBuilder sb = new StringBuilder();
            // Only the first address is used. An empty array throws here, and the exception is
            // caught below, so no chooser appears.
            sb.append("mailto:").append(Uri.encode(receiverAddress[0]));
            shareIntent.setData(Uri.parse(sb.toString()));

            // set mail subject
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);

            context.startActivity(Intent.createChooser(shareIntent,
                    context.getString(R.string.about_contact_us_text)));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void sendEmailToOffical(Context context, String title) {
        sendEmail(context, new String[]{"support@studio.example"}, title);
    }

    /**
     * The flag is not saved while appInstance is null.
     */
    public static void setIsCheckADWCVT(boolean flag) {
        if (MyApplication.appInstance == null) {
            return;
        }

        SdkPrefs.getInstance(MyApplication.appInstance).putBoolean(IS_CHECK_ADWCVT, flag);
    }

}
