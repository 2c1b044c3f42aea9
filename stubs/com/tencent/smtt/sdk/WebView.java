/*
 * Stand-in for Tencent X5's com.tencent.smtt.sdk.WebView (the TBS browser kernel, not served): the system
 * WebView under the X5 name.
 */
package com.tencent.smtt.sdk;

import android.content.Context;

public class WebView extends android.webkit.WebView {

    public WebView(Context context) {
        super(context);
    }
}
