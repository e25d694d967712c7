// Stand-in for the Facebook SDK's AppEventsLogger: events go to the log.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.math.BigDecimal;
import java.util.Currency;

public class AppEventsLogger {

    private static final String TAG = "AppEventsLogger";

    public static AppEventsLogger newLogger(Context context) {
        // Ignores the context and returns a new logger that only writes to the log, where the
        // Facebook SDK sends the events to Facebook.
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
        Log.i(TAG, "logEvent name=" + eventName);
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        Log.i(TAG, "logEvent name=" + eventName + " value=" + valueToSum + " params=" + format(parameters));
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency, Bundle parameters) {
        Log.i(TAG, "logPurchase amount=" + purchaseAmount + " currency=" + currency.getCurrencyCode()
                + " params=" + format(parameters));
    }

    private static String format(Bundle bundle) {
        StringBuilder text = new StringBuilder("{");
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                text.append(text.length() > 1 ? ", " : "").append(key).append('=').append(bundle.get(key));
            }
        }
        return text.append('}').toString();
    }
}
