/*
 * Turns resource names into ids at run time through Resources.getIdentifier; each getter only
 * fixes the resource type passed on.
 */
package org.ox.sdk.util;

import android.content.Context;

/**
 * The app's resources by name; 0 when one is missing
 */
public class ResourceHelper {

    private final Context context;

    public ResourceHelper(Context context) {
        this.context = context;
    }

    public int getResourceId(String name, String type) {
        // The package searched is the context's own, so the result depends on which Context was
        // given.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public int getId(String name) {
        return getResourceId(name, "id");
    }

    public int getLayoutId(String name) {
        return getResourceId(name, "layout");
    }

    public int getDrawableId(String name) {
        return getResourceId(name, "drawable");
    }

    public int getAnimId(String name) {
        return getResourceId(name, "anim");
    }
}
