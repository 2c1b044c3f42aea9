package org.ox.sdk.util;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

/**
 * The device facts sent with the init request
 */
public class PhoneInfo {

    private static String clientInfo;

    public static String getClientInfo() {
        return clientInfo != null ? clientInfo : Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE;
    }

    // Keeps the facts, with the screen size, for the next requests
    public static void collect(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        clientInfo = Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE + " " + metrics.widthPixels + "x" + metrics.heightPixels;
    }
}
