/*
 * Base for tests that need the app running next to a local HTTP server. Before each test it starts
 * a MockWebServer on the loopback address, launches the app and caches the activity, its config
 * and its browser in fields. After each test it tears both down. Subclasses use url() for server
 * addresses, post() to send EventBusMessages and await() to run the main looper until a condition
 * holds.
 */
package com.telvolio.webapp;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.config.AppConfig;
import com.telvolio.webapp.modes.EventBusMessage;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import okhttp3.mockwebserver.MockWebServer;

/** The app started as the launcher starts it: its main page, its browser and settings, a local server, messages to the hooks and waits. */
public abstract class StartedApp {

    protected final MockWebServer server = new MockWebServer();
    protected ActivityController<? extends Activity> controller;
    protected MainActivity activity;
    protected AppConfig config;
    protected WebView browser;

    @Before
    public void startApp() throws Exception {
        // Port 0 asks the system for any free port, so addresses must be built with url() and not
        // with a fixed port.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        open(AppLauncher.launch());
    }

    /**
     * Protected so a subclass can swap in a controller it built itself; every cached field is
     * refreshed from that controller.
     */
    protected void open(ActivityController<? extends Activity> controller) {
        this.controller = controller;
        activity = (MainActivity) controller.get();
        config = AppConfig.getInstance(activity);
        browser = activity.getWebFragment().getLocalBrowser();
    }

    @After
    public void stopApp() throws Exception {
        controller.pause().stop().destroy();
        server.shutdown();
    }

    protected String url(String path) {
        return server.url(path).toString();
    }

    /**
     * keysAndValues alternate key and value, so message("f", 1, null, "a", 1, "b", 2) gives the
     * map {a=1, b=2}. An odd count throws ArrayIndexOutOfBoundsException, a non-String key throws
     * ClassCastException, and a repeated key keeps its last value.
     */
    protected static EventBusMessage message(String flag, int flage2, Object object, Object... keysAndValues) {
        EventBusMessage message = new EventBusMessage();
        message.flag1 = flag;
        message.flage2 = flage2;
        message.setObject(object);
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        message.setMapData(map);
        return message;
    }

    protected static void post(String flag, int flage2, Object object, Object... keysAndValues) {
        EventBus.getDefault().post(message(flag, flage2, object, keysAndValues));
    }

    /** Runs the main looper until the result is there (not null, not false). */
    protected static <T> T await(Callable<T> result) throws Exception {
        // Polls for up to ten seconds. Each turn idles the main looper before the check so that
        // posted work runs, and the turns are 10 ms apart.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = result.call();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
        }
        throw new AssertionError("timed out");
    }

    /** The last address or script handed to the page. */
    protected String page() {
        return shadowOf((WebView) activity.getWebFragment().getBrowser()).getLastLoadedUrl();
    }

    protected Intent started() {
        // Each call takes the next recorded start from the shadow's queue, so two calls return two
        // different intents, and null once none is left.
        return shadowOf(activity).getNextStartedActivity();
    }

    protected void grantStorage() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    protected static void clickAlert(int button) {
        // button is a DialogInterface button constant such as BUTTON_POSITIVE. Idling afterwards
        // lets any work the click posts finish before the caller checks.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
