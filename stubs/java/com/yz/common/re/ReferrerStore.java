// Stand-in for the SDK's install-referrer store: the referrer comes from the system property install.referrer.
package com.yz.common.re;

import android.content.Context;

public class ReferrerStore {
    public static String getReferrer(Context context) {
        return System.getProperty("install.referrer", "");
    }
}
