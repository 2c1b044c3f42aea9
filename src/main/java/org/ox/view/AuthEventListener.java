package org.ox.view;

import android.app.Activity;
import android.view.View;

/**
 * The app's hook into the carrier login page that the SDK takes over
 */
public interface AuthEventListener {

    void onCreate(Activity activity);

    void onStart(Activity activity);

    void onResume(Activity activity);

    // the SDK's login view is in place
    void onViewCreated(Activity activity, View root);

    void onError(String message, Exception e);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onLoginClick();
}
