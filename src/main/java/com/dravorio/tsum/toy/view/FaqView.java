package com.dravorio.tsum.toy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The in-game FAQ page, a WebView in unity_activity.
 */
public class FaqView extends WebView {

    public FaqView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
