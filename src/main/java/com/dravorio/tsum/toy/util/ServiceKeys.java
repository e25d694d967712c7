/*
 * Holds configuration strings as public constants, each produced by passing a literal through
 * decodeString when the class is first loaded. Static initialisers run in textual order, so the
 * eight fields with inline values are set before the static block assigns the remaining four.
 * decodeString delegates to EncodingUtil.decode with the charset name "utf8".
 */
package com.dravorio.tsum.toy.util;

import sdk.core.util.codec.EncodingUtil;

public class ServiceKeys {

    public static final String appKey = decodeString("");
    public static final String serverUrl = decodeString("");
    public static final String apiHost = decodeString("");
    public static final String secondaryKey = decodeString("");
    public static final String channelId = decodeString("");
    public static final String buildFlavor = decodeString("");
    public static final String clientSecret = decodeString("");
    public static final String clientToken = decodeString("");
    public static final String gameId;
    public static final String trackingId;
    public static final String appVersionTag;
    public static final String userAgent;

    static {
        decodeString("");
        gameId = decodeString("");
        trackingId = decodeString("");
        appVersionTag = decodeString("");
        decodeString("");
        decodeString("");
        decodeString("");
        userAgent = decodeString("");
    }

    public static String decodeString(String src) {
        return EncodingUtil.decode(src, "utf8");

    }

}
