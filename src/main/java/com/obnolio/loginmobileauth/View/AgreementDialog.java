package com.obnolio.loginmobileauth.View;

import android.app.Dialog;
import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** A full-screen dialog showing an agreement page; {@link #reset()} (re)loads it. */
public class AgreementDialog extends Dialog {
    private final WebView webView;
    private final String url;

    /** @param id the id of the dialog's page view */
    public AgreementDialog(Context context, int id, String url) {
        super(context, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        this.url = url;
        webView = new WebView(context);
        webView.setId(id);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
    }

    public void reset() {
        webView.loadUrl(url);
    }
}
