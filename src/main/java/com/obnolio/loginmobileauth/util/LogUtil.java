/*
 * Android log wrappers gated by the static enabled flag, which starts false, so nothing is written
 * until it is set; null messages are logged as empty strings.
 */
package com.obnolio.loginmobileauth.util;

import android.util.Log;

public class LogUtil {
    public static boolean enabled;

    public static void info(String tag, String msg) {
        if (enabled) {
            Log.i(tag, msg==null?"":msg);
        }
    }

    public static void error(String tag, String msg) {
        if (enabled) {
            Log.e(tag, msg==null?"":msg);
        }
    }

    public static void warn(String tag, String msg) {
        if (enabled) {
            Log.w(tag, msg==null?"":msg);
        }
    }
}
