/*
 * A dialog, styled by the given theme, whose whole content is one WebView that loadUrl points at a
 * page.
 */
package org.ox.sdk.widget;

import android.app.Dialog;
import android.content.Context;
import android.webkit.WebView;

/**
 * Shows a carrier's agreement page
 */
public class ClauseDialog extends Dialog {

    private final WebView webView;

    public ClauseDialog(Context context, int themeResId) {
        super(context, themeResId);
        webView = new WebView(context);
        setContentView(webView);
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }
}
