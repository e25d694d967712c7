/*
 * Wraps FirebaseAnalytics behind static send methods. The FirebaseAnalytics handle is static and
 * set only when getInstance builds the first instance, so every static send is a silent no-op
 * before that. String parameters arrive as JSON text, which formatBundle turns into a Bundle; a
 * non-negative numeric "value" is scaled down by 1000. Building that Bundle also sets the Firebase
 * user id from ClientInfo.
 */
package com.dravorio.tsum.toy.analytics;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.dravorio.tsum.toy.MyApplication;

import java.util.Iterator;

import sdk.core.util.device.ClientInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseAnalyticsHelper {
    private static FirebaseAnalyticsHelper sInstance;
    /**
     * Static and set only by the constructor; each send method checks it for null.
     */
    private static FirebaseAnalytics mFirebaseAnalytics;
    private Context mContext;

    private FirebaseAnalyticsHelper(Context context) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    public static FirebaseAnalyticsHelper getInstance(Context context) {

        // The first context creates the instance; later calls return it unchanged.
        if (sInstance == null) {
            sInstance = new FirebaseAnalyticsHelper(context);
            sInstance.mContext = context.getApplicationContext();
        }
        return sInstance;
    }

    public static void sendEvent(String name, Bundle bundle, String key, String value) {
        if (mFirebaseAnalytics != null) {
            // The user property is set before the event is logged.
            mFirebaseAnalytics.setUserProperty(key, value);
            mFirebaseAnalytics.logEvent(name, bundle);
        }
    }

    public static void sendEvent(String name, Bundle bundle) {
        if (mFirebaseAnalytics != null) {
            mFirebaseAnalytics.logEvent(name, bundle);
        }
    }

    public static void sendPurchaseFailureEvent() {
        if (mFirebaseAnalytics != null) {
            mFirebaseAnalytics.logEvent("purchase_cancel", null);
        }
    }

    public static void sendPurchaseSuccessEvent(String price){
        if (mFirebaseAnalytics != null) {
            Bundle bundle = new Bundle();
            bundle.putString("currency", "USD");
            bundle.putString("price",price);
            mFirebaseAnalytics.logEvent("purchase_verification",bundle);
        }
    }


    /**
     * Parses the JSON and copies each key into the Bundle. A "value" of 2500 becomes the double
     * 2.5, while a negative or non-numeric "value" and every other key are stored as strings.
     * Empty input or unparsable JSON yields null.
     */
    private static Bundle formatBundle(String params) {
        if (!TextUtils.isEmpty(params)) {
            try {
                JSONObject object = new JSONObject(params);

                Iterator<String> keys = object.keys();


                Bundle bundle = new Bundle();

                String key;
                while (keys.hasNext()) {
                    key = keys.next();
                    double numberValue = -1;
                    try {
                        if (TextUtils.equals("value", key))
                            numberValue = object.getDouble(key);
                    } catch (Exception e) {
                        numberValue = -1;
                    }
                    if (numberValue >= 0) {
                        bundle.putDouble(key, numberValue / 1000);
                    } else {
                        Object value = object.get(key);

                        bundle.putString(key, value.toString());
                    }
                }
                // Sets the Firebase user id as a side effect of formatting.
                addExtraParams(bundle);
                return bundle;
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }


    public static void sendEvent(String eventName, String params) {

        if (mFirebaseAnalytics != null && !TextUtils.isEmpty(eventName)) {
            // An empty or invalid params string logs the event with a null Bundle.
            mFirebaseAnalytics.logEvent(eventName, formatBundle(params));
        }
    }

    /**
     * The bundle serves only as a null check; when ClientInfo has a non-empty user id, it is set
     * on FirebaseAnalytics.
     */
    public static void addExtraParams(Bundle bundle) {
        if (bundle != null) {
            String userId = ClientInfo.getInstance(MyApplication.appInstance).getUserId();
            if (!TextUtils.isEmpty(userId)) {
                mFirebaseAnalytics.setUserId(userId);
            }
        }
    }
    public static void sendAdClickEvent(int adType){
        if (mFirebaseAnalytics != null) {
            String event = "";
            // Only adType 3 maps to an event; other types log nothing.
            if (adType == 3) {
                event = "shop_ad_click";
            }
            if (!TextUtils.isEmpty(event)) {
                mFirebaseAnalytics.logEvent(event, null);
            }

        }
    }


}
