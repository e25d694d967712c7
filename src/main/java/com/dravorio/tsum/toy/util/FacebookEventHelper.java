/*
 * Wraps a Facebook AppEventsLogger in null-tolerant helpers that accept the amount and parameters
 * as strings. parseDouble turns the amount into a double, falling back to 0. parseBundle turns a
 * JSON object string into a Bundle of string values, or null on empty or bad input. The logging
 * methods pass these straight to the logger, and purchases are always recorded in US dollars.
 */
package com.dravorio.tsum.toy.util;

import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.appevents.AppEventsLogger;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookEventHelper {


    /**
     * Every value is stored in its toString form, so numbers and nested objects arrive as text.
     * For example, {"level":3} gives key "level" with value "3". Null or empty text, or text that
     * is not a JSON object, returns null.
     */
    private static Bundle parseBundle(String jsonObjString) {
        Bundle bundle = null;
        try {
            if (!TextUtils.isEmpty(jsonObjString)) {
                JSONObject jsonObj = new JSONObject(jsonObjString);
                Iterator<String> keys = jsonObj.keys();
                bundle = new Bundle();
                while (keys.hasNext()) {
                    String key = keys.next();
                    bundle.putString(key, jsonObj.get(key).toString());
                }
            }
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
            return null;
        } catch (Exception e) {
            return null;
        }
        return bundle;
    }


    /**
     * Null, empty or non-numeric text gives 0. For example, "1.5" gives 1.5 and "abc" gives 0.
     */
    private static double parseDouble(String valueToSum) {
        // Sets the value
        double value = 0;
        try {
            value = Double.valueOf(valueToSum);
        } catch (Exception e) {
            value = 0;
        }
        return value;
    }

    /**
     * Calls with a null logger or a null event name are ignored without logging.
     */
    public static void logEvent(AppEventsLogger logger, String eventName) {
        if (logger != null && eventName != null) {
            logger.logEvent(eventName);
        }
    }

    public static void logEventWithParams(AppEventsLogger logger, String eventName, String valueToSum, String parameters) {
        if (logger != null && eventName != null) {
            logger.logEvent(eventName, parseDouble(valueToSum), parseBundle(parameters));
        }
    }

    public static void logPurchase(AppEventsLogger logger, String valueToSum, String parameters) {
        if (logger == null)
            return;

        // BigDecimal.valueOf uses the double's canonical string form, so "0.1" becomes 0.1 rather
        // than its binary expansion.
        logger.logPurchase(BigDecimal.valueOf(parseDouble(valueToSum)), Currency.getInstance("USD"), parseBundle(parameters));
    }

}
