/*
 * Reads the system bar heights from the platform's dimension resources and sets a window's status
 * bar colour and icon shade.
 */
package org.ox.sdk.util;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class StatusBarUtil {

    public static int getStatusBarHeight(Context context) {
        return systemDimension(context, "status_bar_height");
    }

    public static int getNavBarHeight(Context context) {
        return systemDimension(context, "navigation_bar_height");
    }

    private static int systemDimension(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "dimen", "android");
        // A dimension missing on the device gives id 0, answered with height 0 rather than a
        // lookup exception.
        return id == 0 ? 0 : context.getResources().getDimensionPixelSize(id);
    }

    // Colours the status bar; light mode gives dark icons
    public static void setStatusBar(Window window, int color, boolean lightMode) {
        // Without this flag the window does not draw the colour set next.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        // Changes only the light status bar bit and keeps every other visibility flag.
        decor.setSystemUiVisibility(lightMode ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}
