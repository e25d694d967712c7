/*
 * Builds and sends ad impression logs along two separate paths. onImpression fills an AdLogInfo
 * and hands it to sendLog. sendLog turns the info into one JSON record on a new background thread
 * and posts it through AdLogRequest. sendImpressionLog skips that path: it writes to logcat and
 * uploads through AdStatistics.
 */
package com.dravorio.tsum.toy.ads;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.dravorio.tsum.toy.MyApplication;

import sdk.core.ads.stat.AdStatistics;
import sdk.core.model.ad.AdLogInfo;
import sdk.core.util.device.ClientInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdLogUtils {

    /**
     * The same adType value is used for both moduleId and adType, so the slot string built in
     * sendLog starts with the ad type.
     */
    public static void onImpression(String source, int adType, int slotId) {
        AdLogInfo info = new AdLogInfo();
        info.placement = source;
        info.moduleId = adType;
        info.adType = adType;
        info.positionId = slotId;
        sendLog(MyApplication.appInstance, info);
    }

    /**
     * Unlike onImpression, the ad type here is a String and comes first; the event is tagged "imp"
     * and an empty final argument is passed.
     */
    public static void sendImpressionLog(String adType, String source, int slotId) {
        Log.d("imp", adType + "," + source + "," + slotId);
        AdStatistics.upload(MyApplication.appInstance, adType, "imp", source, slotId, "");
    }

    public static void sendLog(final Context context, final AdLogInfo info) {
        // Each call starts its own thread, so the JSON building and the network load run off the
        // caller's thread.
        new Thread() {
            @Override
            public void run() {
                // The "source" field holds the client's install source from ClientInfo, while the
                // placement comes from info.
                String installSource = ClientInfo.getInstance(context).getSource();
                JSONArray body = new JSONArray();
                try {
                    JSONObject reportObject = new JSONObject();
                    reportObject.put("logType", 1);
                    reportObject.put("placement", info.placement);
                    reportObject.put("source", installSource);
                    reportObject.put("adType", info.adType);
                    reportObject.put("count", 1);
                    reportObject.put("callToAction", info.callToAction);
                    if (!TextUtils.isEmpty(info.cacheUsage)) {
                        reportObject.put("cache_usage", info.cacheUsage);
                    }

                    // For moduleId 2, positionId 5 and index 0 this gives "2-5-0"; a negative
                    // index leaves "2-5".
                    String slotIdString = info.moduleId + "-" + info.positionId;
                    if (info.index >= 0) {
                        slotIdString = slotIdString + "-" + info.index;
                    }
                    reportObject.put("slotId", slotIdString);

                    body.put(reportObject);

                } catch (JSONException e1) {
                    // If a put fails, the record is not added, and the request below still goes
                    // out with an empty array.
                    e1.printStackTrace();
                }
                new AdLogRequest(context, body).load();
            }
        }.start();
    }
}
