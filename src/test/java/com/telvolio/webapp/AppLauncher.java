/*
 * Starts the app's launcher activity under Robolectric and prints its view tree to standard
 * output. launch() finds the activity through the package manager's launch intent, builds it and
 * runs setup; the other tests reuse it to start the app the same way. start() walks the content
 * view through print(), which goes depth-first and appends one indented line per view to a shared
 * StringBuilder.
 */
package com.telvolio.webapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The start command (README); its name keeps it out of the test run. */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    /**
     * Finds the launcher activity from the manifest instead of naming it, so tests start the app
     * as the home screen would. If no launcher activity is declared, the intent is null and
     * getComponent throws. setup() runs create, start, resume and makes the activity visible.
     */
    public static ActivityController<? extends Activity> launch() throws ClassNotFoundException {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(launcher, intent).setup();
    }

    @Test
    public void start() throws ClassNotFoundException {
        Activity activity = launch().get();
        StringBuilder screen = new StringBuilder("Main screen of " + activity.getClass().getName() + "\n");
        print(activity.findViewById(android.R.id.content), "", screen);
        System.out.println(screen);
    }

    private static void print(View view, String indent, StringBuilder screen) {
        // Views without a positive id print their class's simple name instead of a resource entry
        // name.
        String name = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : view.getClass().getSimpleName();
        String hidden = view.getVisibility() == View.VISIBLE ? "" : " (hidden)";
        // WebView must be tested before ViewGroup, because a WebView is a ViewGroup and would
        // otherwise print as a plain group with its children walked. A view that matches none of
        // the three branches, such as an ImageView, adds no line.
        if (view instanceof WebView) {
            screen.append(indent).append(view.getClass().getName()).append(" showing ")
                    .append(shadowOf((WebView) view).getLastLoadedUrl()).append(", page object webToNavite: ")
                    .append(shadowOf((WebView) view).getJavascriptInterface("webToNavite") != null).append('\n');
        } else if (view instanceof TextView) {
            screen.append(indent).append(name).append(": ").append(((TextView) view).getText()).append(hidden).append('\n');
        } else if (view instanceof ViewGroup) {
            screen.append(indent).append(name).append(hidden).append('\n');
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ", screen);
            }
        }
    }
}
