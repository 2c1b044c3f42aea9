package org.ox.event;

import android.os.Handler;
import android.os.Looper;

/**
 * Hears when a login page request has answered
 */
public class RequestMonitor {

    private static RequestMonitor instance;

    public static synchronized RequestMonitor getInstance() {
        if (instance == null) {
            instance = new RequestMonitor();
        }
        return instance;
    }

    // Stops the login page's loading animation, on the main thread
    public void onRequestComplete() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AuthLoginPage.getInstance().cancelLoading();
            }
        });
    }
}
