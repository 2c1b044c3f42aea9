/*
 * Finds a resource id by name across several resource types.
 */
package com.telvolio.webapp.utils;

import android.content.Context;
import android.text.TextUtils;

/**
 * 按名字找应用的资源，找不到时为 -1
 */
public class ResourceUtil {

    public static int getDrawableId(Context context, String name) {
        // Looks in drawable, then mipmap.
        return find(context, name, "drawable", "mipmap");
    }

    public static int getResourceId(Context context, String name) {
        // Looks in drawable, then mipmap, then raw.
        return find(context, name, "drawable", "mipmap", "raw");
    }

    private static int find(Context context, String name, String... types) {
        if (TextUtils.isEmpty(name)) {
            return -1;
        }
        // Types are tried in order and the first match wins, so a name in both drawable and mipmap
        // returns the drawable id. getIdentifier gives 0 when nothing matches, which ends as -1.
        for (String type : types) {
            int id = context.getResources().getIdentifier(name, type, context.getPackageName());
            if (id != 0) {
                return id;
            }
        }
        return -1;
    }
}
