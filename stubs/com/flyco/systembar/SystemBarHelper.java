/*
 * Stand-in for FlycoSystemBar's com.flyco.systembar.SystemBarHelper (JitPack only): tints the status bar and
 * gives its height.
 */
package com.flyco.systembar;

import android.app.Activity;
import android.content.Context;

public class SystemBarHelper {

    public static void tintStatusBar(Activity activity, int statusBarColor) {
        activity.getWindow().setStatusBarColor(statusBarColor);
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
