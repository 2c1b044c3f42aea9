/*
 * Looks up resource ids by name in the app's own package, throwing Resources.NotFoundException
 * with the name when getIdentifier returns 0; getAnimId and getDrawableId fix the resource type to
 * anim or drawable.
 */
package com.obnolio.loginmobileauth.util;

import android.content.Context;
import android.content.res.Resources;

public class ResourceUtil {
    public static int getResourceId(Context context, String idStr, String type) {
        // Lookup by name means a renamed or removed resource fails here at run time, not at
        // compile time.
        int id = context.getResources().getIdentifier(idStr, type, context.getPackageName());
        if(id == 0) {
            throw new Resources.NotFoundException(idStr);
        } else {
            return id;
        }
    }

    public static int getAnimId(Context context, String idStr) {
        int id = getResourceId(context, idStr, "anim");
        if(id == 0) {
            throw new Resources.NotFoundException(idStr);
        } else {
            return id;
        }
    }

    public static int getDrawableId(Context context, String idStr) {
        int id = getResourceId(context, idStr, "drawable");
        if(id == 0) {
            throw new Resources.NotFoundException(idStr);
        } else {
            return id;
        }
    }
}
