package com.dravorio.tsum.toy.ads;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.dravorio.tsum.toy.MyApplication;

import sdk.core.ads.stat.AdStatistics;
import sdk.core.model.ad.AdLogInfo;
import sdk.core.util.device.ClientInfo;

import m.a.c.b;
import m.a.c.c_2;
import m.a.c.d_2;

public class AdLogUtils {

    public static void onImpression(String source, int adType, int slotId) {
        AdLogInfo info = new AdLogInfo();
        info.placement = source;
        info.moduleId = adType;
        info.positionId = slotId;
        sendLog(MyApplication.appInstance, info);
    }

    public static void sendImpressionLog(String adType, String source, int slotId) {
        Log.d("imp", adType + "," + source + "," + slotId);
        AdStatistics.upload(MyApplication.appInstance, adType, "imp", source, slotId, "");
    }

    public static void sendLog(final Context context, final AdLogInfo info) {
        new Thread() {
            @Override
            public void run() {
                String installSource = ClientInfo.getInstance(context).getSource();
                b body = new b();
                try {
                    d_2 reportObject = new d_2();
                    reportObject.w("logType", 1);
                    reportObject.x("placement", info.placement);
                    reportObject.x("source", installSource);
                    reportObject.w("adType", info.adType);
                    reportObject.w("count", 1);
                    reportObject.x("callToAction", info.callToAction);
                    if (!TextUtils.isEmpty(info.cacheUsage)) {
                        reportObject.x("cache_usage", info.cacheUsage);
                    }

                    String slotIdString = info.moduleId + "-" + info.positionId;
                    if (info.index >= 0) {
                        slotIdString = slotIdString + "-" + info.index;
                    }
                    reportObject.x("slotId", slotIdString);

                    body.d(reportObject);

                } catch (c_2 e1) {
                    e1.printStackTrace();
                }
                new AdLogRequest(context, body).execute();
            }
        }.start();
    }
}
