/*
 * Entry points for the page to clear browser data, open the QR scanner and share. Sharing picks
 * download-then-share or direct share from the image address.
 */
package com.telvolio.webapp.utils;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebStorage;
import android.webkit.WebView;

import com.telvolio.webapp.component.qrcode.QRCodeUtil;
import com.telvolio.webapp.dialog.LoadingDialog;
import com.telvolio.webapp.modes.ShareItem;
import com.telvolio.webapp.share.ShareManager;

public class ShareDispatcher {

    /** 页面接收分享结果的回调函数 */
    public static String shareCallback;

    /**
     * 清除浏览器的缓存、历史、Cookie 和网页存储
     */
    public static void clearCache(Activity activity, ViewGroup browser, int mode) {
        // Every step below runs synchronously, so the dialog is shown and dismissed within this
        // one call.
        LoadingDialog dialog = new LoadingDialog(activity);
        dialog.show();
        // Cache and history are cleared only when the browser is a WebView. Cookies and web
        // storage are cleared for all browsers.
        if (browser instanceof WebView) {
            ((WebView) browser).clearCache(true);
            ((WebView) browser).clearHistory();
        }
        CookieManager.getInstance().removeAllCookies(null);
        WebStorage.getInstance().deleteAllData();
        dialog.dismiss();
        MessageUtils.showToast(activity, "清理完成");
    }

    public static void startQrScan(Activity activity, boolean enabled) {
        if (enabled) {
            // The scanner opens only when enabled is true.
            QRCodeUtil.openQRCode(activity, null);
        }
    }

    /**
     * 用系统分享，网络图片先下载
     */
    public static void share(Activity activity, ShareItem item, int platform) {
        shareCallback = item.callback;
        // The "http" prefix also matches "https", so both are downloaded first. Any other
        // non-empty value is parsed as a Uri as-is, and an empty value shares text only.
        if (!TextUtils.isEmpty(item.imageUrl) && item.imageUrl.startsWith("http")) {
            ShareManager.downloadAndShare(activity, item);
        } else {
            ShareManager.send(activity, item, TextUtils.isEmpty(item.imageUrl) ? null : Uri.parse(item.imageUrl));
        }
    }
}
