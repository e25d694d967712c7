/*
 * Uploads two fixed statistics through StatUploader, one per path decoded at class load, plus
 * free-form events. All three methods pass the same fixed version string and do nothing else.
 */
package com.dravorio.tsum.toy.analytics;

import android.content.Context;

import sdk.core.stat.upload.StatUploader;
import sdk.core.util.codec.EncodingUtil;

public class StatReporter {

    /**
     * Both paths are decoded once from encoded literals with EncodingUtil.decode when the class
     * loads.
     */
    public static final String FIRST_STAT_PATH = EncodingUtil.decode("c3RhdC9hY3RpdmU=", "utf8");
    public static final String SECOND_STAT_PATH = EncodingUtil.decode("c3RhdC9sb2dpbg==", "utf8");

    public static void reportFirstStat(Context context) {
        StatUploader.upload(context, FIRST_STAT_PATH, null, "1.2.9", null);
    }

    public static void reportSecondStat(Context context) {
        StatUploader.upload(context, SECOND_STAT_PATH, null, "1.2.9", null);
    }

    public static void reportEvent(Context context, String value) {
        // Uses the uploader's event call, which takes no path.
        StatUploader.uploadEvent(context, value, "1.2.9");
    }

}
