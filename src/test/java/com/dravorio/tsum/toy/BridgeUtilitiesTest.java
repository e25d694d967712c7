/*
 * Exercises the static bridge methods that the game calls on UnityPlayerActivity, together with
 * the Utility helpers. They cover share, feedback, store, page and install intents, the rating
 * trigger switch, the FAQ web view, the install-referrer keyword, the EUD/EUDD pair, and several
 * device and prefs answers. Started intents are read back from the activity's Robolectric shadow:
 * next() takes the next one, and chosen() unwraps the target from a chooser. Most tests launch
 * first because the static methods act on the running activity.
 */
package com.dravorio.tsum.toy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;

import com.dravorio.tsum.toy.util.PrefsUtil;
import com.dravorio.tsum.toy.util.Utility;
import com.dravorio.tsum.toymod.R;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Calendar;

import sdk.core.util.tools.DeviceInfo;
import sdk.core.util.tools.SdkPrefs;

public class BridgeUtilitiesTest extends GameTestBase {

    /**
     * Each call takes one intent off the shadow's queue of started activities and gives null when
     * the queue is empty.
     */
    private Intent next() {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * For intents started through a chooser, the real intent is carried in the chooser's
     * EXTRA_INTENT.
     */
    private Intent chosen() {
        return next().getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void shareFeedbackPostPageRateAndInstallStartTheirIntents() {
        launch();
        UnityPlayerActivity.shareApp();
        assertEquals("Come and play Toy Blocks with me! https://play.google.com/store/apps/details?id="
                + activity.getPackageName(), chosen().getStringExtra(Intent.EXTRA_TEXT));
        // The two ints become the last two path segments of the shared link, in the given order.
        UnityPlayerActivity.shareBottle(new int[]{12, 34});
        assertEquals("http://www.studio.example/share/bottle/12/34", chosen().getStringExtra(Intent.EXTRA_TEXT));
        UnityPlayerActivity.goToFBPostPage();
        assertEquals("https://www.facebook.com/100000000000000/posts/200000000000000/", next().getDataString());

        UnityPlayerActivity.sendFeedback();
        Intent mail = chosen();
        // The scheme and the scheme-specific part are joined again so that the mail target can be
        // compared as one string.
        assertEquals("mailto:support@studio.example", mail.getData().getScheme() + ":" + mail.getData().getSchemeSpecificPart());
        // The subject combines brand, model, OS release, version name 1.0 and the client id from
        // DeviceInfo.
        assertEquals("Feedback on Toy Blocks(" + Build.BRAND + " " + Build.MODEL + "_" + Build.VERSION.RELEASE + "_1.0_"
                + DeviceInfo.getClientId(activity) + ")", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        UnityPlayerActivity.rateUs();
        assertEquals("market://details?id=" + activity.getPackageName(), next().getDataString());
        // The APK is offered through the app's FileProvider as a content URI with the
        // package-archive type, and read permission goes with it.
        Utility.installAPKByFile(activity, new File(activity.getCacheDir(), "new.apk"));
        Intent install = next();
        assertEquals("content://com.dravorio.tsum.toymod.fileprovider/cache/new.apk application/vnd.android.package-archive",
                install.getDataString() + " " + install.getType());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    /**
     * Stores the rate-us switch value in SdkPrefs first and then records the trigger event the
     * given number of times.
     */
    private void rateSwitch(long on, int records) {
        SdkPrefs.getInstance(activity).putLong("func_switch_rate_us", on);
        for (int i = 0; i < records; i++) Utility.recordRatingTriggerEventTimes();
    }

    @Test
    public void ratingTriggerCountsAndOpensTheStoreOnlyWhileTheSwitchIsOn() {
        launch();
        // Trace: two records with the switch on give false. A third record, followed by turning
        // the switch off, still gives false. Turning it back on with three records in total gives
        // true and starts the store intent.
        rateSwitch(1, 2);
        assertFalse(Utility.ratingUsOnTrigger());
        rateSwitch(1, 1);
        rateSwitch(0, 0);
        assertFalse(Utility.ratingUsOnTrigger());
        rateSwitch(1, 0);
        assertTrue(Utility.ratingUsOnTrigger());
        assertEquals("market://details?id=" + activity.getPackageName(), next().getDataString());

        // Three more records are made while the switch is off, six in total. Switching back on
        // then gives false and starts no intent, so the trigger does not fire again at six.
        rateSwitch(0, 3);
        rateSwitch(1, 0);
        assertFalse(Utility.ratingUsOnTrigger());
        assertNull(next());
    }

    @Test
    public void faqShowsWithThePageOfItsType() {
        launch();
        WebView faq = activity.findViewById(R.id.faq);
        // Type 3 shows the web view without loading a page, while types 1 and 2 load two different
        // support pages.
        UnityPlayerActivity.showFAQ(3);
        assertEquals(View.VISIBLE, faq.getVisibility());
        assertNull(shadowOf(faq).getLastLoadedUrl());
        UnityPlayerActivity.showFAQ(1);
        assertEquals("http://www.studio.example/support/title", shadowOf(faq).getLastLoadedUrl());
        UnityPlayerActivity.showFAQ(2);
        assertEquals("http://www.studio.example/support/message", shadowOf(faq).getLastLoadedUrl());
    }

    @Test
    public void referrerKeywordIsStoredLoggedAndSentOnlyWhenPresent() {
        launch();
        // The referrer is supplied through the install.referrer system property. The finally block
        // clears it so that later tests do not see it.
        try {
            System.setProperty("install.referrer", "utm_source=ads");
            // A referrer without utm_term sends no OnReferKeyword. The settle gives the query time
            // to finish before the message is checked as absent.
            UnityPlayerActivity.requeryRf();
            settle(100);
            assertFalse(UnityPlayer.messages.toString().contains("OnReferKeyword"));

            // The term is percent-encoded in the referrer and comes back decoded in the message,
            // in getUserKeyword and in the analytics event.
            System.setProperty("install.referrer", "utm_source=ads&utm_term=red%20blocks");
            UnityPlayerActivity.requeryRf();
            waitForMessage("GameMaster(Clone)/BridgeChecker", "OnReferKeyword", "red blocks");
            assertEquals("red blocks", UnityPlayerActivity.getUserKeyword());
            assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                    .anyMatch(l -> l.msg.equals("logEvent UserKeyword {keyword=red blocks}")));
        } finally {
            System.clearProperty("install.referrer");
        }
    }

    @Test
    public void eudUndoesEuddAndGivesEmptyForBadInput() {
        // EUD reverses EUDD. A plain string survives the round trip, but a space and & come back
        // as + and %26, so the result is URL-encoded rather than the original input. Malformed
        // percent input gives an empty string.
        assertEquals("UA==", UnityPlayerActivity.EUDD("A"));
        assertEquals("abc123", UnityPlayerActivity.EUD(UnityPlayerActivity.EUDD("abc123")));
        assertEquals("a+b%26", UnityPlayerActivity.EUD(UnityPlayerActivity.EUDD("a b&")));
        assertEquals("", UnityPlayerActivity.EUD("%%"));
    }

    @Test
    public void toastHapticIdsFilesUserInfoGroupAndBehaviorLogAnswerTheGame() {
        launch();
        UnityPlayerActivity.showToast("hi");
        assertEquals("hi", ShadowToast.getTextOfLatestToast());
        // After the settle, the haptic call has left six VibratorManager log lines.
        UnityPlayerActivity.performHapticFeedback();
        settle(200);
        assertEquals(6, ShadowLog.getLogsForTag("VibratorManager").size());

        // Before ANDROID_ID is set, the id comes back as the text null, not as a null reference.
        assertEquals("null", UnityPlayerActivity.getAndroidUuid());
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1");
        assertEquals("a1", UnityPlayerActivity.getAndroidUuid());
        assertEquals("1.0 1", UnityPlayerActivity.getVersionName() + " " + Utility.getVersionCode());
        assertEquals(activity.getFilesDir().getAbsolutePath(), UnityPlayerActivity.getDataFilesDir());
        UnityPlayerActivity.saveUserInfo("age", "30");
        assertEquals("30", activity.getSharedPreferences("user_info", 0).getString("age", null));
        // getTestGroup reads the value stored under KEY_TEST_CONFIG_GROUP through PrefsUtil.
        PrefsUtil.putString(activity, UnityPlayerActivity.KEY_TEST_CONFIG_GROUP, "B");
        assertEquals("B", UnityPlayerActivity.getTestGroup());
        assertFalse(UnityPlayerActivity.isUserBehaviorLogEnable());
    }

    @Test
    public void launchUrlIsGivenOnlyForTheFastoneScheme() {
        // The URL is read from the activity's current intent on each call. A fastone URI is
        // returned, while an https URI or an intent without data gives null.
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse("fastone://level/3")));
        assertEquals("fastone://level/3", UnityPlayerActivity.getLaunchURLString());
        activity.setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://level/3")));
        assertNull(UnityPlayerActivity.getLaunchURLString());
        activity.setIntent(new Intent());
        assertNull(UnityPlayerActivity.getLaunchURLString());
    }

    @Test
    public void utilityFindsInstalledAppsComparesDaysAndBuildsIdAndHeader() {
        launch();
        // Neither package is installed by default. Adding both names through the shadow
        // PackageManager makes both checks true.
        assertFalse(Utility.isFacebookExist(activity) || Utility.isGooglePlayExist(activity));
        for (String name : new String[]{"com.facebook.katana", "com.android.vending"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            shadowOf(activity.getPackageManager()).installPackage(info);
        }
        assertTrue(Utility.isFacebookExist(activity) && Utility.isGooglePlayExist(activity));

        // Starting one second after midnight, adding 86,398,000 ms lands one second before the
        // next midnight, which is the same day. Adding 86,400,000 ms lands one second after that
        // midnight, which is the next day.
        Calendar day = Calendar.getInstance();
        day.set(2026, 0, 5, 0, 0, 1);
        long morning = day.getTimeInMillis();
        assertTrue(Utility.isSameDay(morning, morning + 86_398_000L));
        assertFalse(Utility.isSameDay(morning, morning + 86_400_000L));

        assertEquals("cmF2b3Jpby50c3VtLnRveW1v", Utility.getLicenceId());
        // The header is JSON whose app_key, game_id and channel are empty strings, next to the SDK
        // version.
        assertEquals("{\"app_key\":\"\",\"game_id\":\"\",\"sdk_version\":\"1.2.9\",\"channel\":\"\"}", Utility.getHttpHeader());
    }
}
