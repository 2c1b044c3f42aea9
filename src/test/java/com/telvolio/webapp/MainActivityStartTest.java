/*
 * Starts the app through AppLauncher and checks what the launcher activity builds from AppConfig:
 * the status bar colour, the icon map, the nav words, the chosen browser, the page it loads and
 * the left menu. The first test then posts EventBus messages to the running activity and checks
 * that they reach it. It ends by destroying the activity to see its subscription removed. The
 * second test sets webType before launch to switch browsers.
 */
package com.telvolio.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.TextView;

import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.config.AppConfig;
import com.telvolio.webapp.fragment.WebFragment;
import com.telvolio.webapp.modes.EventBusMessage;
import com.telvolio.webapp.state.AppGlobals;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest {

    @Test
    public void launcherShowsTheConfiguredSiteAndHandsOnToBothHooks() throws Exception {
        ActivityController<? extends Activity> controller = AppLauncher.launch();
        MainActivity activity = (MainActivity) controller.get();
        AppConfig config = AppConfig.getInstance(activity);
        // The colour is also read back from the window, so this checks both the parsed config
        // value and that the activity applied it.
        assertEquals(Color.parseColor("#1565C0"), config.statusBarColorValue);
        assertEquals(config.statusBarColorValue, activity.getWindow().getStatusBarColor());
        assertEquals(R.drawable.js_slide, (int) config.iconMap.get("9"));
        assertEquals("菜单 刷新", ((TextView) activity.findViewById(R.id.navLeftWord)).getText() + " "
                + ((TextView) activity.findViewById(R.id.navRightWord)).getText());
        assertEquals(7, config.cacheTimeMillis);

        // With the default webType the fragment builds the platform WebView and leaves the X5
        // browser null.
        WebFragment page = activity.getWebFragment();
        WebView browser = page.getLocalBrowser();
        assertNull(page.getX5Browser());
        assertEquals("https://www.example.com/", shadowOf(browser).getLastLoadedUrl());
        assertNotNull(shadowOf(browser).getJavascriptInterface("webToNavite"));
        assertEquals(4, ((RecyclerView) activity.findViewById(R.id.leftMenu)).getChildCount());

        // The activity shows this global once it handles an EventBusMessage whose flag1 is
        // hongbao, so the global must be set before posting.
        AppGlobals.copyrightText = "© Telvolio";
        EventBusMessage hongbao = new EventBusMessage();
        hongbao.flag1 = "hongbao";
        EventBus.getDefault().post(hongbao);
        assertEquals("© Telvolio", activity.copyright.getText().toString());
        // A plain String posted on the bus is loaded into the browser as an address.
        EventBus.getDefault().post("https://www.example.com/news");
        assertEquals("https://www.example.com/news", shadowOf(browser).getLastLoadedUrl());
        activity.onRequestPermissionsResult(125, new String[0], new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(activity.startScreenshort);

        // Tearing down through destroy lets the last assertion check that the activity has
        // unregistered itself from the default EventBus.
        controller.pause().stop().destroy();
        assertFalse(EventBus.getDefault().hasSubscriberForEvent(EventBusMessage.class));
    }

    @Test
    public void webTypeOtherThanZeroShowsTheX5Browser() throws Exception {
        // Changed on the config instance before launch, so the activity sees it while it builds
        // its fragment.
        AppConfig.getInstance(RuntimeEnvironment.getApplication()).webType = "1";
        ActivityController<? extends Activity> controller = AppLauncher.launch();
        WebFragment page = ((MainActivity) controller.get()).getWebFragment();
        assertNull(page.getLocalBrowser());
        assertEquals("https://www.example.com/", shadowOf(page.getX5Browser()).getLastLoadedUrl());
        assertNotNull(shadowOf(page.getX5Browser()).getJavascriptInterface("webToNavite"));
        controller.pause().stop().destroy();
    }
}
