/*
 * Gathers device, install and session values into one JSON object and returns it as a single
 * encoded string for reporting. The three static getters read timestamps and the session id from
 * the SdkPrefs singleton. buildReport combines those values with values from IdStore, DeviceInfo,
 * ChannelReader, ReferrerStore and the shared AnalyticsHelper.mUserGroupJson. The JSON text is
 * passed through IdStore.encrypt, then ShiftCodec.shift by 15, then Base64Codec. Any exception
 * along the way yields the literal text "null" instead of a report.
 */
package com.dravorio.tsum.toy.service;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.dravorio.tsum.toy.analytics.AnalyticsHelper;
import com.yz.common.re.ReferrerStore;

import java.util.Locale;

import org.json.JSONObject;

import sdk.core.util.channel.ChannelReader;
import lib.core.common.codec.Base64Codec;
import sdk.core.util.codec.ShiftCodec;
import sdk.core.util.tools.DeviceInfo;
import sdk.core.util.tools.IdStore;
import sdk.core.util.tools.SdkPrefs;

public class DeviceInfoBuilder {

    public static long getInstallTimestamp(Context context) {
        return SdkPrefs.getInstance(context).getInstallTime();
    }

    public static long getLaunchTime(Context context) {
        return SdkPrefs.getInstance(context).getLastLaunchTime();
    }

    public static String getSessionId(Context context) {
        return SdkPrefs.getInstance(context).getSessionId();
    }

    public static String buildReport(Context context) {

        try {

            JSONObject json = new JSONObject();
            // Index 0 is read as the advertising id. Index 1 is read as the session id, but only
            // when index 0 is non-empty. When index 0 is empty, DeviceInfo supplies the
            // advertising id and SdkPrefs supplies the session id.
            String[] ids = IdStore.readIds(context);
            String gaid = ids[0];

            if (TextUtils.isEmpty(ids[0])) {
                gaid = DeviceInfo.getAdvertisingId(context);
            }

            boolean gaidEmpty = TextUtils.isEmpty(gaid);

            String udid = DeviceInfo.getUdid(context);

            json.put("sv", Build.VERSION.SDK_INT);
            json.put("de", Build.MODEL);
            json.put("ud", udid);
            json.put("cn", ChannelReader.getChannel(context));
            json.put("cv", DeviceInfo.getClientVersion(context));
            // The Android id is sent only when neither source gave an advertising id; otherwise
            // "ad" is an empty string, so at most one of "ad" and "gd" carries a value.
            json.put("ad", gaidEmpty ? DeviceInfo.getAndroidId(context) : "");
            json.put("gd", gaid);
            json.put("nt", DeviceInfo.getNetworkType(context));
            json.put("it", getInstallTimestamp(context));
            json.put("li", getLaunchTime(context));
            json.put("hf", IdStore.isFlagged(context) ? 1 : 0);
            json.put("iv", SdkPrefs.getInstance(context).getInstallVersion());
            json.put("hl", Locale.getDefault().toString());

            //使用referrer客户端上报

            String rs = ReferrerStore
                    .getReferrer(context);

            // A null or empty referrer is written as "", so the "rs" key is present in every
            // report.
            if (!TextUtils.isEmpty(rs)) {
                json.put("rs", rs);
            } else {
                json.put("rs", "");
            }

            String ses = TextUtils.isEmpty(ids[0]) ? getSessionId(context)
                    : ids[1];

            // Like "rs", "ss" is always present and falls back to "" when neither IdStore nor
            // SdkPrefs gives a session id.
            if (!TextUtils.isEmpty(ses)) {
                json.put("ss", ses);
            } else {
                json.put("ss", "");
            }

            // "tags" is added only when the shared user-group JSON is non-null and has at least
            // one entry, so this key can be absent from a report.
            if (AnalyticsHelper.mUserGroupJson != null &&
                    AnalyticsHelper.mUserGroupJson.length() > 0) {
                json.put("tags", AnalyticsHelper.mUserGroupJson);
            }

            String enc = IdStore.encrypt(json.toString());

            // getBytes uses the platform default charset to turn the shifted text into bytes
            // before Base64 encoding.
            return Base64Codec.encode(ShiftCodec.shift(enc, 15).getBytes());

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The failure result is the four-character string "null", not a null reference, so callers
        // must compare the text.
        return "null";

    }

}
