/*
 * Writes debug logs under the tag "WebApp".
 */
package com.telvolio.webapp.utils;

import android.util.Log;

public class LogUtil {

    public static void log(String message) {
        // A null message is logged as the text "null".
        Log.d("WebApp", String.valueOf(message));
    }
}
