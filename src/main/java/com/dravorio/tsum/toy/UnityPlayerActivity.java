/*
 * Hosts the Unity game view in an Android activity and gives the Unity side static bridge methods
 * for billing, banner ads, analytics, sharing, Facebook login and server configuration. onCreate
 * stores the instance in a static field and then builds the view, billing, analytics, banner and
 * background config tasks. Static entry points later reach the live activity through that field,
 * and results go back to Unity through UnitySendMessage calls on named game objects. Lifecycle,
 * input and memory callbacks are forwarded to the Unity player created in initView, so that player
 * must exist before any of them fire. Network work runs in AsyncTasks whose onPostExecute steps
 * update fields, preferences and Unity on the main thread, and loading flags stop repeated calls
 * from starting duplicate requests.
 */
package com.dravorio.tsum.toy;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.dravorio.tsum.toy.adbridge.AdManager;
import com.dravorio.tsum.toy.analytics.AnalyticsHelper;
import com.dravorio.tsum.toy.analytics.AnalyticsLauncher;
import com.dravorio.tsum.toy.analytics.FirebaseAnalyticsHelper;
import com.dravorio.tsum.toy.iap.PurchaseConfig;
import com.dravorio.tsum.toy.iap.billing.BillingManager;
import com.dravorio.tsum.toy.iap.billing.PurchaseListener;
import com.dravorio.tsum.toy.model.ConfigCache;
import com.dravorio.tsum.toy.notification.NotificationScheduler;
import com.dravorio.tsum.toy.notification.NotificationUtil;
import com.dravorio.tsum.toy.notification.UserNotificationManager;
import com.dravorio.tsum.toy.service.CachedConfigLoader;
import com.dravorio.tsum.toy.service.CdKeyVerifier;
import com.dravorio.tsum.toy.service.ConfigQueryLoader;
import com.dravorio.tsum.toy.service.ContentUnlockLoader;
import com.dravorio.tsum.toy.service.FixedConfigLoader;
import com.dravorio.tsum.toy.service.PurchaseVerifier;
import com.dravorio.tsum.toy.task.CallbackServiceTask;
import com.dravorio.tsum.toy.task.ServiceCallTask;
import com.dravorio.tsum.toy.task.ServerTimeTask;
import com.dravorio.tsum.toy.util.FacebookEventHelper;
import com.dravorio.tsum.toy.util.FacebookLoginHelper;
import com.dravorio.tsum.toy.util.PrefsUtil;
import com.dravorio.tsum.toy.util.RatingHelper;
import com.dravorio.tsum.toy.util.RemoteConfigManager;
import com.dravorio.tsum.toy.util.Utility;
import com.dravorio.tsum.toy.view.FaqView;
import com.dravorio.tsum.toymod.R;
import com.unity3d.player.UnityPlayer;
import com.yz.base.ptoes.MgBSS;

import de.greenrobot.event.EventBus;
import lib.core.ads.banner.BannerLoader;
import lib.core.ads.banner.listener.BannerListener;
import lib.core.common.codec.Base64Codec;
import sdk.core.util.codec.ShiftCodec;
import android.os.AsyncTask;
import sdk.core.util.tools.DeviceInfo;
import lib.core.common.util.TextEncoder;
import lib.core.common.util.UserInfoStore;
import lib.core.referrer.check.ReferrerChecker;
import lib.core.referrer.event.KeywordEvent;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements PurchaseListener, through which the billing layer obtains the BillingManager, reports
 * that it is ready and reports each successful purchase.
 */
public class UnityPlayerActivity extends BaseActivity implements PurchaseListener {

    /**
     * Set in onCreate and cleared in onDestroy; static bridge methods dereference it, so calls
     * made outside that window find no activity.
     */
    public static UnityPlayerActivity sPlayerActivity;
    /**
     * Set to true by each purchase entry point, startSubscription and buyCredits, before the
     * purchase flow is queued.
     */
    public static boolean sVerifyEnabled;

    /**
     * Filled by handleIntent from the launching intent. It is true only when the last handled
     * intent came from a notification, and is reset in onDestroy.
     */
    public static boolean mIsFromNtf = false;
    /**
     * True between onResume and onPause.
     */
    public static boolean mIsRunning = false;
    /**
     * Notification category of the last notification launch; reset to 0 in onDestroy and read by
     * the isFrom...Notify checks.
     */
    public static int mNtfId = 0;
    /**
     * Starts as device time in seconds at class load and is replaced by the server value when
     * syncTimestamp completes.
     */
    public static long serverTimestampInSec = System.currentTimeMillis() / 1000;
    /**
     * When true, the next launch from notification category 10 or 11 sends OnInstantWakeInvoke to
     * Unity and then clears the flag, so the message goes out once for each time it is set.
     */
    public static boolean mWakeUpBackground = false;


    protected UnityPlayer mUnityPlayer;
    private boolean mBillingManagerIsReady;
    private BillingManager mBillingManager;
    /**
     * Restored from the removed_ad preference in initIAB and set by onPurchaseSuccess for
     * remove-ads SKUs.
     */
    private boolean mIsRemoveAdsUnlocked;
    /**
     * Product details keyed by SKU. The map is created on the first successful details response
     * and is null until then, so the price getters return null before that.
     */
    private HashMap<String, SkuDetails> mSkuPrices;
    /**
     * Callback of the verification in progress; the timeout message reports to it, and a completed
     * verification clears it.
     */
    private PurchaseHandler.VerifyCallback mVerifyListener;

    // constants for intent
    public static final String EXTRA_FROM_NTF = "from_notification";
    public static final String EXTRA_NOTIFICATION_CATEGORY = "NOTIFICATION_CATEGORY";
    public static final String EXTRA_FROM_GAME_MODE = "GAME_MODE";
    public static final String EXTRA_FROM_CUSTOM_BG = "CUSTOM_BG";
    public static final String EXTRA_FROM_INSTANT = "from_instant";

    /**
     * Replaced on every initFbLoginBtn call; onActivityResult forwards only to the current
     * instance.
     */
    private CallbackManager callbackManager;
    private MediaPlayer mPlayer;

    private View hiddenView;
    private RelativeLayout mLayout;
    private FaqView mFaqView;
    public RelativeLayout mBannerContainer;
    public RelativeLayout mBannerView;

    /**
     * Created once by initBanner and paused, resumed and destroyed along with the activity
     * lifecycle.
     */
    public BannerLoader mBannerLoader;
    private boolean mHasSubscription;

    public AppEventsLogger mEventLogger;




    /**
     * mLoadingConfig and mLoadingHomeConfig stop a second fetch from starting while one is
     * running; mConfigString holds the config object JSON last taken from the server or the cache.
     */
    private boolean mLoadingConfig = false;
    public String mConfigString = null;
    private boolean mLoadingHomeConfig = false;
    private String mHomeConfig = null;
    /**
     * Preference keys for the test configuration. queryConfig reads the same keys as string
     * literals, so any change here must be mirrored there.
     */
    public static final String KEY_LAST_TEST_CONFIG_UPDATE_TIME = "lst_tst_cfg_tim";
    public static final String KEY_TEST_CONFIG_EXPIRE_TIME = "tst_cfg_exp_tim";
    public static final String KEY_TEST_CONFIG = "tst_cfg";
    public static final String KEY_TEST_CONFIG_GROUP = "tst_cfg_grp";
    /**
     * Shared by CheckRiverTask and queryConfig, so a fetch running in either one suppresses a
     * non-forced start in the other.
     */
    private static boolean mLoadingTestConfig = false;

    /**
     * Milliseconds to wait for a purchase verification before the timeout message fires.
     */
    private static final int REQ_VERIFY_IAP_TIMEOUT = 5000;
    private static final int MSG_VERIFY_IAP_TIMEOUT = 1;


    /**
     * Billing update handler passed into the BillingManager; purchase asks it to report failure or
     * to mark itself suspended.
     */
    private PurchaseHandler mBillingUpdater;
    private LoginButton loginButton;

    /**
     * Splash views and timers set up by onShowSplash and released by onHideSplash; a non-null
     * spView marks the splash as showing.
     */
    private RelativeLayout spView = null;
    private ProgressBar progressbar = null;
    private TextView progressTxt = null;
    private Handler delayHandler = null;
    private Runnable delayRunnable = null;
    private ValueAnimator slowAnimator = null;


    /**
     * Random progress targets for the two splash animation stages, chosen in onShowSplash.
     */
    private int firstPoint;
    private int secondPoint;
    /**
     * Created during field initialization, so timeout messages are handled on the activity's main
     * thread; returning false leaves the message open to further handling.
     */
    private Handler mVerifyHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_VERIFY_IAP_TIMEOUT:
                    if (mVerifyListener != null) {
                        mVerifyListener.onTimeout((String) msg.obj);
                    }
                    break;
            }
            return false;
        }
    });
    /**
     * Passed to the profile fetch after Facebook login; both callbacks are empty.
     */
    private FbInfoCallback gotFbInfoCallback = new FbInfoCallback() {
        @Override
        public void onFbInfoReady() {
        }

        @Override
        public void onFbInfoError() {
        }
    };

    /**
     * A notification tap on an already running task arrives here instead of in onCreate, so it
     * gets the same intent handling.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent, true);
    }

    /**
     * Decodes the extras written by createIntentFromNtf. A launch without the notification extra
     * sets mIsFromNtf to false and leaves mNtfId unchanged.
     */
    private void handleIntent(Intent intent, boolean isNew) {

        mIsFromNtf = intent.getBooleanExtra(EXTRA_FROM_NTF, false);
        if (mIsFromNtf) {
            // A missing category defaults to 0.
            int ntf = intent.getIntExtra(EXTRA_NOTIFICATION_CATEGORY, 0);
            mNtfId = ntf;
            UserNotificationManager.launchFromNotification(mNtfId);

            // Categories 10 and 11 are the ones that isFromInstantWakeNotify and
            // isFromDailyChallengeNotify treat as instant wake and daily challenge launches.
            if (mNtfId == 10 || mNtfId == 11){
                if (mWakeUpBackground){
                    UnityPlayer.UnitySendMessage("AdBridge", "OnInstantWakeInvoke", "");
                    mWakeUpBackground = false;
                }
            }

            if (mNtfId == 10 || mNtfId == 11){
                Bundle param = new Bundle();
                param.putInt("coin", PrefsUtil.getInt(MyApplication.appInstance, NotificationUtil.PREF_KEY_COINS, 0));
                param.putInt("level", UserNotificationManager.getCurrentLevel());

                // Category 11 selects the daily challenge event key; category 10 selects the
                // wake-up key.
                String key = ntf == 11 ? "Instant_daily_challange_notify_click" : "Instant_wakeup_notify_click";
                FirebaseAnalyticsHelper.getInstance(this.getApplicationContext()).sendEvent(key, param);
            }

            // The label joins the category, a custom marker and the background extra. For example,
            // category 10 with background 3 gives "10_custom_inst_3" for an instant launch and
            // "10_custom_3" otherwise.
            if (intent.getBooleanExtra(EXTRA_FROM_INSTANT, false)) {
                AnalyticsHelper.sendRealTimeEvents("ws_ntf", mNtfId + "_custom_inst_" + intent.getIntExtra(EXTRA_FROM_CUSTOM_BG, 0), "click");
            } else {
                AnalyticsHelper.sendRealTimeEvents("ws_ntf", mNtfId + "_custom_" + intent.getIntExtra(EXTRA_FROM_CUSTOM_BG, 0), "click");
            }
        }
    }

    /**
     * Builds the intent that handleIntent decodes. NEW_TASK lets it start from a context that is
     * not an activity, such as the application context; handleIntent does not read the mode extra.
     */
    public static Intent createIntentFromNtf(Context ctx, int ntf, int mode, int bg, boolean isInstant) {
        Intent intent = new Intent(ctx, UnityPlayerActivity.class);
        intent.putExtra(EXTRA_FROM_NTF, true);
        intent.putExtra(EXTRA_NOTIFICATION_CATEGORY, ntf);
        intent.putExtra(EXTRA_FROM_GAME_MODE, mode);
        intent.putExtra(EXTRA_FROM_CUSTOM_BG, bg);
        intent.putExtra(EXTRA_FROM_INSTANT, isInstant);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added, so this call comes before
        // super.onCreate and before the setContentView in initView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        getWindow().setFormat(PixelFormat.RGBX_8888);

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Set before initBanner, because the banner listener reaches the banner container through
        // this static field.
        sPlayerActivity = this;
        handleIntent(this.getIntent(), false);
        // initView must run first: it creates the Unity player used by every lifecycle callback
        // and the banner view that initBanner loads into.
        initView();
        initIAB();
        initAnalytics();
        // Both calls start background refreshes; CheckRiverTask fetches only when its stored copy
        // is missing or stale.
        CheckHillTask(false);
        CheckRiverTask(false);
        // Resets the stored ad load times under these two keys on every activity creation.
        AdManager.resetLoadTime("last_ad_load_time");
        AdManager.resetLoadTime("last_ints_ad_load_time");
        initBanner();
    }

    /**
     * Called from Unity. The login button is set up on the UI thread, and runSafelyOnUiThread
     * drops the request when no activity exists.
     */
    public static void fbLogin() {
        runSafelyOnUiThread(new Runnable() {
            @Override
            public void run() {
                sPlayerActivity.initFbLoginBtn(null);
            }
        });
    }

    /**
     * Each call creates a new CallbackManager, and onActivityResult forwards to it so the login
     * result reaches the callback registered here. performClick starts the login without the user
     * touching the button.
     */
    private void initFbLoginBtn(View v) {
        callbackManager = CallbackManager.Factory.create();
        loginButton = (LoginButton) findViewById(R.id.login_button);
        loginButton.setReadPermissions(Arrays.asList("user_friends", "public_profile"));
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // On success, the profile and the friend list are both fetched with the new access
                // token.
                if (loginButton != null){
                    FacebookLoginHelper.fetchUserProfile(UnityPlayerActivity.this, loginResult.getAccessToken(), loginButton, gotFbInfoCallback);
                    FacebookLoginHelper.loadFriends(UnityPlayerActivity.this, loginResult.getAccessToken());
                } else {
                    FacebookLoginHelper.handleLoginResult(UnityPlayerActivity.this, loginButton, false);
                }
            }

            @Override
            public void onCancel() {
                // The boolean passed to handleLoginResult is true only for a user cancel; errors
                // and the fallback branch pass false.
                FacebookLoginHelper.handleLoginResult(UnityPlayerActivity.this, loginButton, true);
            }

            @Override
            public void onError(FacebookException exception) {
                exception.printStackTrace();
                FacebookLoginHelper.handleLoginResult(UnityPlayerActivity.this, loginButton, false);
            }
        });
        loginButton.performClick();
    }

    /**
     * The remove-ads flag is restored from preferences before billing starts, so
     * getRemoveAdsUnlocked is correct even before the purchase query answers.
     */
    private void initIAB() {

        if (PrefsUtil.getBoolean(getApplicationContext(), "removed_ad", false)) {
            mIsRemoveAdsUnlocked = true;
        }

        // The handler is created first because the BillingManager constructor takes it.
        mBillingUpdater = new PurchaseHandler(this);
        mBillingManager = new BillingManager(this, mBillingUpdater);
    }

    @Override
    public BillingManager getBillingManager() {
        return mBillingManager;
    }

    @Override
    public void onPurchaseSuccess(String sku) {

        SharedPreferences prefs = MyApplication.appInstance.getPreferences();
        int acc = prefs.getInt("iap_pack_count", 0);
        acc += PurchaseConfig.getPackCount(sku);
        prefs.edit().putInt("iap_pack_count", acc).apply();

        if (PurchaseConfig.getSubscriptionSkus().contains(sku)) {
            mHasSubscription = true;
        }

        if (PurchaseConfig.getRemoveAdsSkus().contains(sku)) {
            mIsRemoveAdsUnlocked = true;
            // Persisted so the unlocked state survives restarts through initIAB.
            PrefsUtil.putBoolean(this.getApplicationContext(), "removed_ad", true);
        }

    }

    /**
     * Verifies a purchase on a background thread and reports to the callback on the main thread. A
     * timeout message is posted at the same time and removed when the result is handled. Type 1
     * reads consumptionState and type 2 reads paymentState from the response's data object.
     */
    public void verifyIap(final int type, final String data, final String skuId, final PurchaseHandler.VerifyCallback callback) {
        new AsyncTask<Void, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Void... params) {
                PurchaseVerifier verifier = new PurchaseVerifier(UnityPlayerActivity.this);
                return verifier.load(String.valueOf(type), data, skuId);
            }

            @Override
            protected void onPostExecute(JSONObject result) {
                super.onPostExecute(result);
                // -1 means no state was read: the result was null, had no data object, or failed
                // to parse.
                int state1 = -1;
                int state2 = -1;
                if (result != null) {
                    try {
                        JSONObject json = result.getJSONObject("data");
                        if (json != null){
                            if (type == 1){
                                state1 = json.getInt("consumptionState");
                            } else if (type == 2){
                                state2 = json.getInt("paymentState");
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Removes the pending timeout so the callback is not also told of a timeout after
                // it has a result.
                mVerifyHandler.removeMessages(MSG_VERIFY_IAP_TIMEOUT);
                if (callback != null) {
                    // For type 1, state 0 is verified, -1 (nothing read) is reported as a timeout,
                    // and any other state is reported as cheating.
                    if (type == 1){
                        if (state1 == 0) {
                            callback.onVerified(skuId, state1);
                        } else if (state1 == -1) {
                            callback.onTimeout(skuId);
                        } else {
                            callback.onCheating(skuId, state1);
                        }
                    } else if (type == 2){
                        // For type 2, states 1 and 2 are verified and 0 is a timeout. Any other
                        // state, including -1 when nothing was read, goes to onCheating.
                        if (state2 == 2 || state2 == 1) {
                            callback.onVerified(skuId, state2);
                        } else if (state2 == 0) {
                            callback.onTimeout(skuId);
                        } else {
                            callback.onCheating(skuId, state2);
                        }

                    }
                    mVerifyListener = null;
                }
            }
        }.execute();

        // The delayed message carries the SKU. If no result has been handled within
        // REQ_VERIFY_IAP_TIMEOUT milliseconds, the handler calls onTimeout on the stored listener
        // for that SKU.
        mVerifyListener = callback;
        Message msg = new Message();
        msg.what = MSG_VERIFY_IAP_TIMEOUT;
        msg.obj = skuId;
        mVerifyHandler.sendMessageDelayed(msg, REQ_VERIFY_IAP_TIMEOUT);
    }

    @Override
    public void notifyBillingManagerReady() {
        mBillingManagerIsReady = true;

        querySkuDetails();
        queryPurchases();
    }

    /**
     * Asks for details of the configured in-app SKUs. Only an OK response adds to the price map,
     * so a failed query leaves earlier entries in place.
     */
    private void querySkuDetails() {
        if (mBillingManager == null) {
            return;

        }

        mBillingManager.querySkuDetailsAsync(BillingClient.SkuType.INAPP, PurchaseConfig.getInAppSkus(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {

                if (responseCode == BillingClient.BillingResponse.OK) {
                    addSkuDetails(skuDetailsList);
                }

            }
        });
    }

    private void queryPurchases() {
        if (mBillingManager != null) {
            mBillingManager.queryPurchases();
        }
    }

    /**
     * Null or empty lists are ignored, and a SKU received again replaces its earlier details.
     */
    private void addSkuDetails(List<SkuDetails> details){
        if (details != null && details.size() > 0){
            if (mSkuPrices == null){
                mSkuPrices = new HashMap<>();
            }

            for (SkuDetails detail : details){
                mSkuPrices.put(detail.getSku(), detail);
            }
        }
    }

    private void initAnalytics() {
        //init firebase event logger
        FirebaseAnalyticsHelper.getInstance(this);

        //init facebook event
        mEventLogger =  AppEventsLogger.newLogger(this);

        //loginEvent
        SharedPreferences prefs =   MyApplication.appInstance.getPreferences();
        // Reads the pack total accumulated by onPurchaseSuccess and sends it as a string with the
        // login event.
        int purchaseCount = prefs.getInt("iap_pack_count",0);
        Bundle param = new Bundle();
        param.putString("totalCount", String.valueOf(purchaseCount));
        FirebaseAnalyticsHelper.getInstance(this).sendEvent("login", param);


        // Starts the remote config fetch that isUserBehaviorLogEnable later reads through
        // RemoteConfigManager.
        RemoteConfigManager.getInstance().fetchConfig(true);
        AnalyticsLauncher.trackIfEnabled(this.getApplicationContext());
    }

    /**
     * Releases what onCreate set up: player, event bus registration, billing, splash timer and
     * banner. A SecurityException from quit is swallowed so the rest of the teardown still runs.
     */
    @Override
    protected void onDestroy() {
        mIsFromNtf = false;
        // Cleared first so static bridge calls made during teardown find no activity.
        sPlayerActivity = null;
        try {
            mUnityPlayer.quit();
        } catch (SecurityException e) {

        }

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        if (mBillingManager != null) {
            mBillingManager.destroy();
            mBillingManager = null;
        }

        if (delayHandler != null){
            delayHandler.removeCallbacks(delayRunnable);
            delayHandler = null;
            delayRunnable = null;
        }
        mNtfId = 0;
        super.onDestroy();

        if (mBannerLoader != null){
            mBannerLoader.destroy();
        }

        // onHideSplash returns at once unless the splash is still showing.
        onHideSplash();
    }

    /**
     * EventBus delivers this on the main thread because of the onEventMainThread naming rule,
     * while the activity is registered between onCreate and onDestroy. Null events and empty
     * keywords are ignored; otherwise the keyword is stored, sent to both analytics helpers and
     * forwarded to Unity.
     */
    public void onEventMainThread(final KeywordEvent event) {
        if (event == null) {
            return;
        }
        String keyword = event.keyword;
        if (!TextUtils.isEmpty(keyword)) {
            MyApplication.appInstance.getPreferences().edit().putString("SP_FIRST_LAUNCHER_KEYWORD", keyword).apply();

            Bundle bundle = new Bundle();
            bundle.putString("keyword", keyword);
            FirebaseAnalyticsHelper.getInstance(sPlayerActivity).sendEvent("UserKeyword", bundle, "keyword", keyword);
            AnalyticsHelper.sendEvents("UserKeyword", keyword, "");

            UnityPlayer.UnitySendMessage("GameMaster(Clone)/BridgeChecker", "OnReferKeyword", keyword);
        }
    }

    /**
     * Returns the keyword stored by onEventMainThread, or an empty string if none has arrived.
     */
    public static String getUserKeyword(){

        return MyApplication.appInstance.getPreferences().getString("SP_FIRST_LAUNCHER_KEYWORD", "");
    }

    public static String getVersionName() {
        return Utility.getAppVersionName(sPlayerActivity);
    }

    /**
     * The subject is the localized feedback subject followed by "(brand
     * model_release_version_clientId)" filled from the device, so each message carries the
     * sender's setup.
     */
    public static void sendFeedback() {
        Utility.sendEmailToOffical(sPlayerActivity, sPlayerActivity.getString(R.string.feedback_email_subject, DeviceInfo.getAppName(sPlayerActivity)) +
                "(" + Build.BRAND + " " + Build.MODEL + "_" + Build.VERSION.RELEASE + "_" + Utility.getAppVersionName(sPlayerActivity) + "_"
                + DeviceInfo.getClientId(sPlayerActivity) + ")");
    }


    /**
     * Base64-decodes the input and shifts the text by -15 with ShiftCodec, which reverses the last
     * two steps of EUDD but not its TextEncoder step. Any failure returns an empty string.
     */
    public static String EUD(String value){
        try{
            byte[] decoded = Base64Codec.decode(value);
            return ShiftCodec.shift(new String(decoded), -15);

        }catch (Exception e){
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Encodes the text with TextEncoder, shifts the result by 15 and Base64-encodes its bytes. Any
     * failure returns an empty string.
     */
    public static String EUDD(String value){
        try{
            return Base64Codec.encode(ShiftCodec.shift(TextEncoder.encode(value), 15).getBytes());

        }catch (Exception e){
            e.printStackTrace();
            return "";
        }
    }


    /**
     * Opens the system chooser with a plain-text share message built from the app name and the
     * package name.
     */
    public static void shareApp() {
        final Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, sPlayerActivity.getResources().getString(R.string.share_app_text, sPlayerActivity.getString(R.string.app_name), sPlayerActivity.getPackageName()));
        intent.setType("text/plain");
        sPlayerActivity.startActivity(Intent.createChooser(intent, "Share via"));
    }

    /**
     * Needs at least two elements, because arr[0] and arr[1] fill the two path segments of the
     * shared link.
     */
    public static void shareBottle(int[] arr){

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Sharing URL");
        sendIntent.putExtra(Intent.EXTRA_TEXT, String.format("http://www.studio.example/share/bottle/%s/%s", arr[0], arr[1]));
        sPlayerActivity.startActivity(Intent.createChooser(sendIntent, "Share URL"));

    }

    public static void rateUs() {
        RatingHelper.show(sPlayerActivity);
    }

    /**
     * Opens a fixed post page in whatever app handles the link.
     */
    public static void goToFBPostPage() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://www.facebook.com/100000000000000/posts/200000000000000/"));
        sPlayerActivity.startActivity(intent);
    }

    /**
     * True only when the stored key_hill value is exactly 1; a missing value reads as 0.
     */
    public static boolean isHill() {
        return PrefsUtil.getInt(MyApplication.appInstance, "key_hill", 0) == 1;
    }

    /**
     * Pauses the player and writes the pause time to the package-named .v2.playerprefs file rather
     * than the default preferences, then lets the notification scheduler react.
     */
    @Override
    protected void onPause() {
        super.onPause();
        mUnityPlayer.pause();
        mIsRunning = false;

        SharedPreferences prefs = getSharedPreferences(getPackageName() + ".v2.playerprefs", 0);
        prefs.edit().putLong("last_play_time", System.currentTimeMillis()).apply();
        NotificationScheduler.onPause(this.getApplicationContext());

        if (mBannerLoader != null){
            mBannerLoader.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // An IllegalArgumentException anywhere in this block skips the rest of it, including the
        // player resume and setting mIsRunning.
        try{
            // Purchases are queried again only when the billing client last reported OK; a
            // NullPointerException there is logged and the resume continues.
            if (mBillingManager != null && mBillingManager.getBillingClientResponseCode() == BillingClient.BillingResponse.OK ){
                try{
                    mBillingManager.queryPurchases();
                }catch (NullPointerException e){
                    e.printStackTrace();
                }
            }

            mUnityPlayer.resume();
            mIsRunning = true;
            queryUserTag(false);
        }catch(IllegalArgumentException e){

        }

        // Runs whether or not the block above completed.
        NotificationScheduler.onResume(this.getApplicationContext());

        if (mBannerLoader != null){
            mBannerLoader.resume();
        }

    }


    @Override
    protected void onStart() {
        super.onStart();
        mUnityPlayer.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mUnityPlayer.stop();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mUnityPlayer.lowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Only the critical running level is forwarded to the player; other trim levels stop at
        // the base class.
        if (level == TRIM_MEMORY_RUNNING_CRITICAL) {
            mUnityPlayer.lowMemory();
        }
    }

    // Pass any configuration change to the unity player
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mUnityPlayer.configurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
    }

    // Multiple-key events go straight to the unity player
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // ACTION_MULTIPLE events go straight to the player. Other keys go through normal view
        // dispatch and reach the player through onKeyDown and onKeyUp.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE) {
            return mUnityPlayer.injectEvent(event);
        }
        return super.dispatchKeyEvent(event);
    }

    // Pass any events not handled by (unfocused) views straight to UnityPlayer
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    /**
     * Called from Unity with a SKU id despite the parameter name; starts the subscription flow on
     * the UI thread.
     */
    public static void startSubscription(final String skuType) {
        sVerifyEnabled = true;

        runSafelyOnUiThread(new Runnable() {
            @Override
            public void run() {
                sPlayerActivity.purchase(skuType, BillingClient.SkuType.SUBS);
            }
        });
    }

    /**
     * Without a ready billing client, the handler reports a payment failure at once. Otherwise it
     * is marked suspended before the billing flow starts for the given SKU and type.
     */
    private void purchase(String skuType, String purchaseType) {
        if (!mBillingManagerIsReady) {
            mBillingUpdater.sendPaymentFailure();
            return;
        }
        mBillingUpdater.setSuspended();

        mBillingManager.initiatePurchaseFlow(skuType, purchaseType);
    }

    /**
     * Reuses the layout when it exists and detaches it from its FrameLayout parent first, because
     * Android rejects adding a view that already has a parent.
     */
    private void prepLayout(){
        if (mLayout == null) {
            mLayout = new RelativeLayout(this);
        } else {
            FrameLayout parent = (FrameLayout) mLayout.getParent();
            if (parent != null) {
                parent.removeView(mLayout);
            }
        }
        mLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
    }

    /**
     * Returns 160 when no activity is available; otherwise returns the display density from the
     * window metrics.
     */
    private static float getScreenDensity(){
        DisplayMetrics metrics = new DisplayMetrics();
        if (sPlayerActivity != null) {
            sPlayerActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        } else {
            return 160;
        }
        return metrics.density;
    }

    /**
     * Drops the action when no activity exists, and logs any Exception it throws instead of
     * letting it reach the UI thread. The action reads sPlayerActivity when it runs, which can
     * differ from when it was queued.
     */
    protected static void runSafelyOnUiThread(final Runnable action) {
        if (sPlayerActivity == null) return;
        sPlayerActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    action.run();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The player is created before setContentView and then added to the layout's player frame.
     * Focus is requested so key events reach it, and the splash starts over it right away.
     */
    private void initView(){
        mUnityPlayer = new UnityPlayer(this);
        setContentView(R.layout.unity_activity);
        FrameLayout playLayout = (FrameLayout)findViewById(R.id.unity_player_layout);
        mBannerContainer = (RelativeLayout) findViewById(R.id.banner_container);
        mBannerView = (RelativeLayout) findViewById(R.id.banner_view);

        playLayout.addView(mUnityPlayer);
        mUnityPlayer.requestFocus();

        onShowSplash();

        hiddenView = findViewById(R.id.hidden_text);
        mFaqView = (FaqView)findViewById(R.id.faq);

    }

    /**
     * Types 1 and 2 load their support pages; any other type only makes the view visible.
     */
    public static void showFAQ(int type) {
        UnityPlayerActivity.runSafelyOnUiThread(new Runnable() {
            @Override
            public void run() {
                sPlayerActivity.mFaqView.setVisibility(View.VISIBLE);
                if (type == 1) {
                    sPlayerActivity.mFaqView.loadUrl("http://www.studio.example/support/title");
                } else if (type == 2) {
                    sPlayerActivity.mFaqView.loadUrl("http://www.studio.example/support/message");
                }
            }
        });

    }

    /**
     * Runs only while the splash is not showing. Progress climbs to firstPoint (40 to 59) over
     * 2400 ms, then creeps to secondPoint (firstPoint plus 20 to 29) over the next 8000 ms; for
     * example 50 then 75. A 20000 ms fallback hides the splash if nothing else does.
     */
    @SuppressLint("NewApi")
    public void onShowSplash(){

        if (spView != null) {
            return;
        }

        spView = (RelativeLayout)findViewById(R.id.splash);
        progressbar = (ProgressBar)findViewById(R.id.progress_loading);

        firstPoint = 40 + new Random().nextInt(20);
        ValueAnimator animator = ValueAnimator.ofInt(0, firstPoint).setDuration(2400);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer)animation.getAnimatedValue();
                progressbar.setProgress(value);
            }
        });
        animator.start();

        secondPoint = firstPoint + 20 + new Random().nextInt(10);
        slowAnimator = ValueAnimator.ofInt(firstPoint, secondPoint).setDuration(8000);
        slowAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        slowAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer)animation.getAnimatedValue();
                progressbar.setProgress(value);
            }
        });
        // The start delay equals the first animation's duration, so the slow stage picks up where
        // the first one ends.
        slowAnimator.setStartDelay(2400);
        slowAnimator.start();

        // hide the splash after 20 seconds at the latest
        delayHandler = new Handler();
        delayRunnable = new Runnable() {
            @Override
            public void run() {
                try{
                    onHideSplash();
                }catch (Exception e){

                }
            }
        };
        delayHandler.postDelayed(delayRunnable, 20000);

    }

    /**
     * Cancels the fallback timer and the slow animation, then animates from the current progress
     * to 140 over 800 ms. Values above 100 are clamped, so the bar stays full for the last stretch
     * before the splash hides at 140. Any exception is swallowed.
     */
    public void onHideSplash () {
        try{
            if (spView == null || progressbar == null){
                return;
            }

            if (delayHandler != null && delayRunnable != null){
                delayHandler.removeCallbacks(delayRunnable);
                delayHandler = null;
                delayRunnable = null;
            }

            if (slowAnimator != null && slowAnimator.isRunning()){
                // Listeners are removed before end so ending does not jump the bar to secondPoint.
                slowAnimator.removeAllUpdateListeners();
                slowAnimator.end();
                slowAnimator.cancel();
                slowAnimator = null;
            }

            // Posted through the Unity player's current activity so the final animation runs on
            // the UI thread, whichever thread calls this.
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ValueAnimator animator = ValueAnimator.ofInt(progressbar.getProgress(), 140).setDuration(800);
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            int value = (Integer)animation.getAnimatedValue();
                            if (value > 100){
                                value = 100;
                            }
                            progressbar.setProgress(value);

                            // Tests the unclamped value. Nulling spView makes later calls return
                            // early, so the sound stops and the splash hides only once.
                            if ((Integer)animation.getAnimatedValue() >= 140 && spView != null){
                                stopSound();

                                spView.setVisibility(View.GONE);
                                spView = null;
                            }
                        }
                    });
                    animator.start();

                }
            });
        }catch (Exception e){

        }
    }

    /**
     * Forwards results to the Facebook CallbackManager so login results reach the callback
     * registered in initFbLoginBtn.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent dataIntent) {
        super.onActivityResult(requestCode, resultCode, dataIntent);

        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, dataIntent);
        }
    }

    public static void showToast (final String tip){
        if(sPlayerActivity != null) {
            Toast.makeText(sPlayerActivity, tip, Toast.LENGTH_SHORT).show();
        }
    }

    public static void hideAndroidSplash(){
        if(sPlayerActivity != null){
            sPlayerActivity.onHideSplash();
        }
    }

    /**
     * True after a remove-ads purchase, or when the removed_ad preference was found at startup.
     */
    public static boolean getRemoveAdsUnlocked(){
        return sPlayerActivity.mIsRemoveAdsUnlocked;
    }

    public static void buyCredits(final String packName) {
        buyCredits(packName, "1");
    }

    /**
     * Starts an in-app purchase for the SKU on the UI thread.
     */
    public static void buyCredits(final String packName, final String result) {
        sVerifyEnabled = true;

        runSafelyOnUiThread(new Runnable() {
            @Override
            public void run() {
                sPlayerActivity.purchase(packName, BillingClient.SkuType.INAPP);
            }
        });
    }

    /**
     * Only category 10 counts as an instant wake launch.
     */
    public static boolean isFromInstantWakeNotify(){
        return mNtfId == 10;
    }

    /**
     * Categories 9 and 11 both count as daily challenge launches.
     */
    public static boolean isFromDailyChallengeNotify(){
        return mNtfId == 9 || mNtfId == 11;
    }

    public static boolean isFromMissionNotify(){
        return false;
    }

    /**
     * Creates a new player on each call at 30% volume; stopSound stops it when the splash hides.
     */
    private void playSound(){
        mPlayer = MediaPlayer.create(sPlayerActivity, R.raw.splash);
        mPlayer.setVolume(0.3f,0.3f);
        mPlayer.start();

    }

    private void stopSound(){
        if(mPlayer != null){
            mPlayer.stop();
            mPlayer = null;
        }
    }

    /**
     * Schedules six haptic pulses at 30, 60, 90, 120, 150 and 180 ms: the do-while runs for i from
     * 1 to 6 because the i <= 5 check follows the increment. Each pulse checks again that the
     * activity and view still exist, and swallows any exception.
     */
    public static void performHapticFeedback(){
        if(sPlayerActivity != null && sPlayerActivity.hiddenView != null) {
            int i = 0;
            do {
                i++;
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            if(sPlayerActivity != null && sPlayerActivity.hiddenView != null) {
                                sPlayerActivity.hiddenView.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING | HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING);
                            }
                        }catch (Exception e){

                        }
                    }
                }, i * 30);
            } while(i <= 5);
        }
    }

    /**
     * Refreshes only when ReferrerChecker reports that a new query is due.
     */
    public static void requeryRf(){
        if(sPlayerActivity == null) return;
        if(ReferrerChecker.shouldRequery(sPlayerActivity, 1, true)){
            MgBSS.refresh(sPlayerActivity, true);
        }
    }

    /**
     * Creates and loads the banner once. On failure it hides the container and tells Unity to hide
     * its banner; on load it shows the container.
     */
    private void initBanner(){
        if (mBannerLoader == null){
            mBannerLoader = new BannerLoader(this, mBannerView, new Handler());
            mBannerLoader.load();

            mBannerLoader.setListener(new BannerListener() {
                @Override
                public void onBannerFailed() {
                    sPlayerActivity.mBannerContainer.setVisibility(View.GONE);
                    UnityPlayer.UnitySendMessage("PaymentController", "HideBanner", "");
                }

                @Override
                public void onBannerLoaded() {
                    sPlayerActivity.mBannerContainer.setVisibility(View.VISIBLE);
                }

                @Override
                public void onBannerClicked() {

                }
            });
        }
    }

    /**
     * Runs on the UI thread and does nothing until initBanner has created the loader.
     */
    public static void showBanner(){

        runSafelyOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (sPlayerActivity.mBannerLoader != null) {

                    sPlayerActivity.mBannerLoader.show();
                }
            }
        });

    }

    /**
     * Mirrors showBanner: it hides on the UI thread and only when a loader exists.
     */
    public static void hideBanner(){
        runSafelyOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (sPlayerActivity.mBannerLoader != null) {

                    sPlayerActivity.mBannerLoader.hide();
                }
            }
        });


    }

    public static String getDataFilesDir(){
        return sPlayerActivity.getFilesDir().getAbsolutePath();
    }

    /**
     * Saves through the application instance, so it works without a live activity.
     */
    public static void saveUserInfo(final String type, final String info) {
        UserInfoStore.getInstance(MyApplication.appInstance).saveUserInfo(type, info);
    }

    /**
     * Sends the verifier's JSON to Unity as a string, or an error message with an empty payload
     * when the request returns nothing.
     */
    private void verifyCode(final String code) {
        new AsyncTask<Void, Void, JSONObject>(){
            @Override
            protected JSONObject doInBackground(Void... params) {
                return new CdKeyVerifier(UnityPlayerActivity.this).load(code);
            }

            @Override
            protected void onPostExecute(JSONObject result) {
                super.onPostExecute(result);
                if (result != null) {
                    UnityPlayer.UnitySendMessage("GameMaster(Clone)/ApplicationStart", "OnGiftCodeVerificationCallback", result.toString());
                } else {
                    UnityPlayer.UnitySendMessage("GameMaster(Clone)/ApplicationStart", "OnGiftCodeVerificationError", "");
                }
            }
        }.execute();
    }

    public static void verifyGiftCode(final String code) {
        sPlayerActivity.verifyCode(code);
    }

    /**
     * Both overloads log through the activity's Facebook event logger created in initAnalytics.
     */
    public static void logEvent(String eventName) {
        FacebookEventHelper.logEvent(sPlayerActivity.mEventLogger, eventName);
    }

    public static void logEvent(String eventName, String param, String val){
        FacebookEventHelper.logEventWithParams(sPlayerActivity.mEventLogger, eventName, param, val);
    }

    /**
     * Returns the literal text "null" when the id is empty or missing, so Unity always receives a
     * string.
     */
    public static String getAndroidUuid(){
        String id = DeviceInfo.getAndroidId(sPlayerActivity);
        return TextUtils.isEmpty(id) ? "null" : id;
    }

    /**
     * Returns null when details have not loaded yet or the SKU is unknown.
     */
    public static SkuDetails getSkuDetails(String sku){
        if (sPlayerActivity.mSkuPrices != null){
            if (sPlayerActivity.mSkuPrices.get(sku) != null){
                return sPlayerActivity.mSkuPrices.get(sku);
            }
        }
        return null;
    }

    /**
     * Same lookup as getSkuDetails, but returns only the formatted price string.
     */
    public static String getSkuPrice(String sku){
        if (sPlayerActivity.mSkuPrices != null){
            if (sPlayerActivity.mSkuPrices.get(sku) != null){
                return sPlayerActivity.mSkuPrices.get(sku).getPrice();
            }
        }
        return null;
    }

    /**
     * Logs the purchase with its price and SKU through the Facebook event logger.
     */
    public static void purchaseSuccess(String sku, String price){
        FacebookEventHelper.logPurchase(sPlayerActivity.mEventLogger, price, sku);

    }

    public static boolean isNoAdsPriceSku(String sku){
        return PurchaseConfig.isNoAdsPriceSku(sku);
    }

    public static void recordFirstWin(){
    }

    /**
     * With "false" in any case, a fetch starts only if no config is loaded and none is running,
     * and an empty value falls back to the cached response's config object. Any other argument
     * starts a fetch whenever none is running. Either way, the current value is returned at once,
     * possibly null, and only later calls see the fetched result.
     */
    public static String getConfigString(String config){
        if (sPlayerActivity == null){
            return null;
        }

        if ("false".equalsIgnoreCase(config.toLowerCase())){
            if(sPlayerActivity.mConfigString == null && !sPlayerActivity.mLoadingConfig){
               sPlayerActivity.mLoadingConfig = true;
                runSafelyOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        sPlayerActivity.getGips();
                    }
                });
            }

            // Empty includes null. The cache fills the field only if its content parses and
            // contains a config object.
            if (TextUtils.isEmpty(sPlayerActivity.mConfigString)){
                ConfigCache cache = new CachedConfigLoader(sPlayerActivity).loadCached();
                if (cache != null){
                    try{
                        JSONObject responseJson = new JSONObject(cache.getContent());
                        JSONObject json = responseJson.optJSONObject("config");
                        if (json != null) {
                            sPlayerActivity.mConfigString = json.toString();

                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                }
            }
            return sPlayerActivity.mConfigString;

        }

        if(!sPlayerActivity.mLoadingConfig){
           sPlayerActivity.mLoadingConfig = true;
            runSafelyOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sPlayerActivity.getGips();
                }
            });
        }
        return sPlayerActivity.mConfigString;

    }

    /**
     * Returns the stored test config and refreshes it in the background when it is stale.
     */
    public static String getConfig() {
        return queryConfig(false);
    }

    /**
     * Returns the stored river config, refreshing it only when it is missing or stale.
     */
    public static String getActCfg() {
        return CheckRiverTask(false);
    }

    /**
     * Starts the task on every call, with no freshness check.
     */
    public static void CheckHillTask(boolean force) {
        new ServiceCallTask(MyApplication.appInstance, force).execute();
    }

    public interface FbInfoCallback {
        public void onFbInfoReady();
        public void onFbInfoError();
    }

    /**
     * Returns the stored value at once. A refresh starts when forced, when nothing is stored, or
     * when now minus the last time exceeds the expiry in seconds times 1000; an expiry of 3600
     * allows one hour. A non-forced refresh is skipped while a task is running.
     */
    public static String CheckRiverTask(boolean force) {
        String rawConfig = PrefsUtil.getString(MyApplication.appInstance, "key_rv_cfg");
        long lastTime = PrefsUtil.getLong(MyApplication.appInstance, "rv_last_time");
        long expireTime = PrefsUtil.getLong(MyApplication.appInstance, "rv_expire_time");
        if (force || TextUtils.isEmpty(rawConfig) || System.currentTimeMillis() - lastTime > expireTime * 1000) {
            // The flag is set in the task's onStart and cleared in onComplete.
            if (!mLoadingTestConfig || force) {
                new CallbackServiceTask(MyApplication.appInstance, new CallbackServiceTask.ServiceCallback(){
                    @Override
                    public void onStart() {
                        mLoadingTestConfig = true;
                    }

                    @Override
                    public void onComplete() {
                        mLoadingTestConfig = false;

                    }
                }).execute();
            }
        }
        return rawConfig;
    }

    /**
     * Reads the flag from the remote config that initAnalytics starts fetching.
     */
    public static boolean isUserBehaviorLogEnable(){
        return RemoteConfigManager.getInstance().isUserBehaviorLogEnable();
    }

    /**
     * Returns the group stored by the last successful queryConfig or qureyUserGroup response.
     */
    public static String getTestGroup() {
        return PrefsUtil.getString(MyApplication.appInstance, KEY_TEST_CONFIG_GROUP);
    }

    public static void queryUserTag(final boolean force) {

    }

    /**
     * Sends the three values to FixedConfigLoader in the order age, income, gender. On result 1 it
     * stores the expiry, update time, config and group, logs grp_update when the group changed,
     * and sends the config to Unity. Any exception in handling is swallowed.
     */
    public static void qureyUserGroup(final int age, final int gender, final int income){
        new AsyncTask<Void, Void, JSONObject>(){
            @Override
            protected JSONObject doInBackground(Void... params) {
                if (MyApplication.appInstance == null) {
                    return null;
                }
                return new FixedConfigLoader(MyApplication.appInstance).load(String.valueOf(age), String.valueOf(income), String.valueOf(gender));
            }

            @Override
            protected void onPostExecute(JSONObject result) {
                if (MyApplication.appInstance == null) {
                    return;
                }

                if (result != null) {
                    try {
                        int res = result.optInt("result");
                        String group = null;
                        long expiredTime = result.optLong("expired");
                        group = result.optString("group");
                        JSONObject config = result.optJSONObject("config");
                        if (res == 1)// success
                        {
                            PrefsUtil.putLong(MyApplication.appInstance, KEY_TEST_CONFIG_EXPIRE_TIME, expiredTime);
                            PrefsUtil.putLong(MyApplication.appInstance, KEY_LAST_TEST_CONFIG_UPDATE_TIME, System.currentTimeMillis());
                            PrefsUtil.putString(MyApplication.appInstance, KEY_TEST_CONFIG, config.toString());

                            // The old group is read before it is overwritten, so a change can be
                            // logged with both values.
                            String oldGroup = PrefsUtil.getString(MyApplication.appInstance, KEY_TEST_CONFIG_GROUP);
                            if (!TextUtils.equals(oldGroup, group) && MyApplication.appInstance != null) {
                                Bundle bundle = new Bundle();
                                bundle.putString("old_gp", oldGroup);
                                bundle.putString("new_gp", group);

                                FirebaseAnalyticsHelper.getInstance(MyApplication.appInstance).sendEvent("grp_update", bundle);

                            }
                            PrefsUtil.putString(MyApplication.appInstance, KEY_TEST_CONFIG_GROUP, group);

                            UnityPlayer.UnitySendMessage("GameMaster(Clone)/BridgeChecker", "OnUserGroupUpdate", config.toString());

                        }
                    } catch (Exception e) {
                    }

                }
            }
        }.execute();
    }

    /**
     * Uses the same freshness rule as CheckRiverTask over the test config keys, and returns the
     * stored config immediately. A stale config starts a fetch whose result is handled as in
     * qureyUserGroup; ignoreCacheConfig forces a fetch even while another is running.
     */
    public static String queryConfig (final boolean ignoreCacheConfig) {
        String rawConfig = PrefsUtil.getString(MyApplication.appInstance, "tst_cfg");
        long lastTime = PrefsUtil.getLong(MyApplication.appInstance, "lst_tst_cfg_tim");
        long expireTime = PrefsUtil.getLong(MyApplication.appInstance, "tst_cfg_exp_tim");
        if (ignoreCacheConfig || TextUtils.isEmpty(rawConfig) || System.currentTimeMillis() - lastTime > expireTime * 1000) {
            if (!mLoadingTestConfig || ignoreCacheConfig) {
                new AsyncTask<Void, Void, JSONObject>(){
                    @Override
                    protected JSONObject doInBackground(Void... params) {
                        if (MyApplication.appInstance == null) {
                            return null;
                        }
                        // The flag is set inside the background step, so it becomes true only once
                        // the work has begun.
                        mLoadingTestConfig = true;
                        return new ConfigQueryLoader(MyApplication.appInstance).load();
                    }

                    @Override
                    protected void onPostExecute(JSONObject result) {
                        if (MyApplication.appInstance == null) {
                            return;
                        }

                        if (result != null) {
                            try {
                                int res = result.optInt("result");
                                String group = null;
                                long expiredTime = result.optLong("expired");
                                group = result.optString("group");
                                JSONObject config = result.optJSONObject("config");
                                if (res == 1)// success
                                {
                                    PrefsUtil.putLong(MyApplication.appInstance, KEY_TEST_CONFIG_EXPIRE_TIME, expiredTime);
                                    PrefsUtil.putLong(MyApplication.appInstance, KEY_LAST_TEST_CONFIG_UPDATE_TIME, System.currentTimeMillis());
                                    PrefsUtil.putString(MyApplication.appInstance, KEY_TEST_CONFIG, config.toString());

                                    String oldGroup = PrefsUtil.getString(MyApplication.appInstance, KEY_TEST_CONFIG_GROUP);
                                    if (!TextUtils.equals(oldGroup, group) && MyApplication.appInstance != null) {
                                        Bundle bundle = new Bundle();
                                        bundle.putString("old_gp", oldGroup);
                                        bundle.putString("new_gp", group);
                                        FirebaseAnalyticsHelper.getInstance(MyApplication.appInstance).sendEvent("grp_update", bundle);
                                    }
                                    PrefsUtil.putString(MyApplication.appInstance, KEY_TEST_CONFIG_GROUP, group);

                                    UnityPlayer.UnitySendMessage("GameMaster(Clone)/BridgeChecker", "OnUserGroupUpdate", config.toString());
                                }
                            } catch (Exception e) {
                            }

                        }
                        // Cleared after every result, including a null or unparseable one, so a
                        // later call can fetch again.
                        mLoadingTestConfig = false;
                    }
                }.execute();
            }
        }
        return rawConfig;
    }

    /**
     * Loads config through CachedConfigLoader on a background thread; on result 1 the config
     * object becomes mConfigString. The loading flag is cleared before parsing, so a failed parse
     * still lets the next getConfigString call retry.
     */
    private void getGips() {
        mLoadingConfig = true;

        new AsyncTask<Void, Void, ConfigCache>(){
            @Override
            protected ConfigCache doInBackground(Void... params) {
                return new CachedConfigLoader(UnityPlayerActivity.this).load();
            }

            @Override
            protected void onPostExecute(ConfigCache result) {
                super.onPostExecute(result);
                mLoadingConfig = false;
                try {
                    if (result != null){
                        if (!TextUtils.isEmpty(result.getContent())){
                            JSONObject json = new JSONObject(result.getContent());

                            mLoadingConfig = false;
                            if (json.getInt("result") == 1){
                                json.getLong("expired");
                                JSONObject data = json.getJSONObject("config");
                                mConfigString = data.toString();
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.execute();

    }

    /**
     * Returns the cached home config if there is one; otherwise it starts one load and returns
     * null. The loaded data reaches Unity through OnHomeConfigRefresh, not through this return
     * value.
     */
    public static String getHomeConfig(){
        if (sPlayerActivity.mHomeConfig != null){
            return sPlayerActivity.mHomeConfig;
        }

        if (!sPlayerActivity.mLoadingHomeConfig) {
            sPlayerActivity.mLoadingHomeConfig = true;
            runSafelyOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sPlayerActivity.getHomeContent();
                }
            });
        }
        return null;
    }

    private void getHomeContent(){
        mLoadingHomeConfig = true;

        new AsyncTask<Void, Void, JSONObject>(){
            @Override
            protected JSONObject doInBackground(Void... params) {

                return new ContentUnlockLoader(UnityPlayerActivity.this).load();
            }

            @Override
            protected void onPostExecute(JSONObject result) {
                // Cleared before parsing so a failed or empty response lets the next call retry.
                mLoadingHomeConfig = false;
                super.onPostExecute(result);
                try {
                    if (result != null){
                        JSONObject data = result.getJSONObject("data");
                        if (data != null){
                            UnityPlayer.UnitySendMessage("GameMaster(Clone)/BridgeChecker", "OnHomeConfigRefresh", data.toString());
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }.execute();
    }

    /**
     * On a result, stores it as the server time in seconds and passes it to Unity as text.
     */
    public static void syncTimestamp(){
        new ServerTimeTask(sPlayerActivity, new ServerTimeTask.ServerTimeCallback() {
            @Override
            public void onResult(long result) {
                serverTimestampInSec = result;
                UnityPlayer.UnitySendMessage("SyncData", "OnTimestampSynced",  String.valueOf(result));
            }
        }).execute();
    }

    /**
     * Returns the launch intent's data URI as a string only when its scheme starts with the
     * expected prefix; returns null otherwise or when no activity exists.
     */
    public static String getLaunchURLString() {
        if (sPlayerActivity == null){
            return null;
        }

        Activity activity = sPlayerActivity;
        Intent intent = activity.getIntent();
        if ((intent.getData() != null) && (intent.getData().getScheme().startsWith("fastone")) ) {
            return intent.getData().toString();
        }
        return null;
    }


}
