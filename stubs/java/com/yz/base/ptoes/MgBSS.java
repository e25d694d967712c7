// Stand-in for the SDK's referrer keyword reader: posts the utm_term of the install referrer on EventBus.
package com.yz.base.ptoes;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.yz.common.re.ReferrerStore;

import de.greenrobot.event.EventBus;
import lib.core.referrer.event.KeywordEvent;

public class MgBSS {
    public static void refresh(Context context, boolean force) {
        String referrer = ReferrerStore.getReferrer(context);
        String keyword = new Uri.Builder().encodedQuery(referrer).build().getQueryParameter("utm_term");
        if (!TextUtils.isEmpty(keyword)) {
            EventBus.getDefault().post(new KeywordEvent(keyword));
        }
    }
}
