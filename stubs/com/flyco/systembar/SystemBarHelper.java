/*
 * Stand-in for FlycoSystemBar's com.flyco.systembar.SystemBarHelper (JitPack only): tints the status bar.
 */
package com.flyco.systembar;

import android.app.Activity;

public class SystemBarHelper {

    public static void tintStatusBar(Activity activity, int statusBarColor) {
        activity.getWindow().setStatusBarColor(statusBarColor);
    }
}
