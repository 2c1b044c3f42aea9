/*
 * Small shared helpers for screen size, status bar style, toasts, file extensions, alpha strings,
 * reading asset JSON, browser choice, click debouncing and the share icon Uri. The only state is
 * lastClickTime, shared by every caller of isFastClick.
 */
package com.telvolio.webapp.utils;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.telvolio.webapp.config.AppConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class MessageUtils {

    /**
     * -1 marks that no click has been recorded yet.
     */
    private static long lastClickTime = -1;

    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The size is in pixels, taken from the current display metrics.
        return metrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }

    /**
     * 是否全是数字
     */
    public static boolean isNumeric(String value) {
        // Empty or null gives false. "123" is true, while "-1" and "1.5" are false because of the
        // sign and the dot.
        return !TextUtils.isEmpty(value) && TextUtils.isDigitsOnly(value);
    }

    /**
     * 状态栏文字是否用深色
     */
    public static void setDarkStatusBar(Window window, boolean dark) {
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        // Only the light-status-bar bit is set or cleared, and the other visibility flags are
        // kept.
        decor.setSystemUiVisibility(dark ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * 文件扩展名（不含点），没有时为空字符串
     */
    public static String getFileExtension(String fileName) {
        int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
        // The last dot wins, so "a.tar.gz" gives "gz". A trailing dot gives "".
        return dot < 0 ? "" : fileName.substring(dot + 1);
    }

    /**
     * 配置的透明度（0 到 1）换成 0 到 255 的整数；未配置、无效或不透明时为空字符串
     */
    public static String formatAlpha(String alpha) {
        if (TextUtils.isEmpty(alpha)) {
            return "";
        }
        try {
            float value = Float.parseFloat(alpha);
            // The cast truncates, so "0.5" becomes "127". "1", negatives, NaN and text that is not
            // a number all give "".
            return value >= 0 && value < 1 ? String.valueOf((int) (value * 255)) : "";
        } catch (NumberFormatException e) {
            return "";
        }
    }

    /**
     * assets 里的本地配置 name.json 的内容，没有时为 null
     */
    public static String readConfig(Context context, String name) {
        // A missing asset throws IOException, which becomes null.
        try (InputStream in = context.getAssets().open(name + ".json")) {
            return readText(in);
        } catch (IOException e) {
            return null;
        }
    }

    static String readText(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Reads in 8 KB chunks until read reports no more bytes, then decodes everything as UTF-8.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    /**
     * webType 为 "0" 时用系统 WebView，否则用 X5
     */
    public static boolean isLocalBrowser(Context context) {
        return "0".equals(AppConfig.getInstance(context).webType);
    }

    /**
     * 一秒内的重复点击
     */
    public static boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        // Only accepted clicks update lastClickTime. With clicks at 5000, 5600 and 6100 ms, the
        // second is fast but the third is not, since it is 1100 ms after the first.
        if (lastClickTime >= 0 && now - lastClickTime < 1000) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    /**
     * 原生分享页面时用的图片：应用图标
     */
    public static String getShareImageUrl(Context context) {
        int icon = context.getApplicationInfo().icon;
        // An icon id of 0 means the app has no icon, so "" is returned. Otherwise the result is an
        // android.resource Uri of the package and the icon's resource id.
        return icon == 0 ? "" : "android.resource://" + context.getPackageName() + "/" + icon;
    }
}
