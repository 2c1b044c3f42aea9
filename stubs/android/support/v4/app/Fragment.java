/*
 * Stand-in for the Android support library's android.support.v4.app.Fragment (Google's Maven only):
 * the framework Fragment, hosted with getFragmentManager().
 */
package android.support.v4.app;

public class Fragment extends android.app.Fragment {
}
