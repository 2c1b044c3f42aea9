/*
 * Builds javascript: URLs that call page functions or read blob URLs, and runs scripts in a
 * WebView on the main thread. Arguments and blob URLs go through escape so they stay inside
 * single-quoted JavaScript strings.
 */
package com.telvolio.webapp.browser;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

public class JavaScriptUtils {

    /**
     * 调用页面函数的脚本 javascript:function('参数1','参数2',...)，参数转义后放进单引号
     */
    public static String geneciCallbackFunction(String function, String... params) {
        // For example, function cb with params a and it's gives javascript:cb('a','it\'s'); with
        // no params it gives javascript:cb().
        StringBuilder js = new StringBuilder("javascript:").append(function).append('(');
        for (int i = 0; i < params.length; i++) {
            js.append(i > 0 ? "," : "").append('\'').append(escape(params[i])).append('\'');
        }
        return js.append(')').toString();
    }

    /**
     * 在主线程让浏览器（系统或 X5）执行脚本
     */
    public static void postJsInWebView(Context context, ViewGroup browser, final String js) {
        // Any other ViewGroup is ignored without error.
        if (!(browser instanceof WebView)) {
            return;
        }
        final WebView webView = (WebView) browser;
        // On the main thread the script loads at once. From any other thread it is posted to the
        // main looper, because WebView calls must be made there.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            webView.loadUrl(js);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl(js);
                }
            });
        }
    }

    /**
     * 读取 blob 地址的内容，以 data:...;base64 交给页面对象 webToNavite.onBlobData
     */
    public static String getBase64StringFromBlobUrl(String blobUrl) {
        // The request is asynchronous, and the page calls webToNavite.onBlobData only when the
        // status is 200. Any other outcome gives no callback.
        return "javascript:(function(){var xhr=new XMLHttpRequest();xhr.open('GET','" + escape(blobUrl) + "',true);"
                + "xhr.responseType='blob';xhr.onload=function(){if(this.status==200){var reader=new FileReader();"
                + "reader.onloadend=function(){window.webToNavite.onBlobData(reader.result);};"
                + "reader.readAsDataURL(this.response);}};xhr.send();})()";
    }

    private static String escape(String value) {
        if (value == null) {
            return "";
        }
        // Backslashes are doubled first, so the backslashes added for quotes and line breaks are
        // not doubled again. A null value becomes an empty argument.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }
}
