/*
 * Writes a single value into the app's "webapp" shared preferences file.
 */
package com.telvolio.webapp.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefUtil {

    public static final String NAME = "webapp";

    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit();
        // Boolean, Integer, Long and Float are stored with their own types. Anything else,
        // including Double and null, is stored as String.valueOf, so 1.5d becomes "1.5" and null
        // becomes "null".
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        // apply writes to disk in the background and does not report failure.
        editor.apply();
    }
}
