package com.telvolio.webapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.config.AppConfig;
import com.telvolio.webapp.modes.EventBusMessage;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

/** The started app for the WebFragmentHook tests: its page, its settings, and messages posted to the hook. */
public abstract class HookTestSupport8 {

    protected ActivityController<? extends Activity> controller;
    protected MainActivity activity;
    protected AppConfig config;
    protected WebView browser;

    @Before
    public void start() throws Exception {
        open(AppLauncher.launch());
    }

    protected void open(ActivityController<? extends Activity> controller) {
        this.controller = controller;
        activity = (MainActivity) controller.get();
        config = AppConfig.getInstance(activity);
        browser = activity.getWebFragment().getLocalBrowser();
    }

    @After
    public void stop() {
        controller.pause().stop().destroy();
    }

    protected static void post(String flag, int flage2, Object object, Map<String, ?> mapData) {
        EventBusMessage message = new EventBusMessage();
        message.flag1 = flag;
        message.flage2 = flage2;
        message.setObject(object);
        message.setMapData(mapData);
        EventBus.getDefault().post(message);
    }

    /** The last address or script handed to the page. */
    protected String page() {
        return shadowOf(browser).getLastLoadedUrl();
    }
}
