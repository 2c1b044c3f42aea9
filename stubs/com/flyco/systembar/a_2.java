/*
 * Stand-in for FlycoSystemBar's status-bar height helper (JitPack only), under the obfuscated name its callers
 * use (SystemBarHelper.getStatusBarHeight in the library).
 */
package com.flyco.systembar;

import android.content.Context;

public class a_2 {

    public static int a(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
