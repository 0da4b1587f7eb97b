/*
 * A WebView that turns on JavaScript and exposes a PPSSlidebarShare object, built from the same
 * context, to page scripts under the name "ppsshare"; both constructors set it up identically.
 */
package com.ixlero.sdk.slidebar.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class BaseWebView extends WebView {

    public BaseWebView(Context context) {
        super(context);
        addJavascriptInterface(new PPSSlidebarShare(context), "ppsshare");
        getSettings().setJavaScriptEnabled(true);
    }
    public BaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addJavascriptInterface(new PPSSlidebarShare(context), "ppsshare");
        getSettings().setJavaScriptEnabled(true);
    }


}
