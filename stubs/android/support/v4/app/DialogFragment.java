/*
 * Stand-in for the Android support library's android.support.v4.app.DialogFragment (Google's Maven only):
 * the framework DialogFragment, shown with getFragmentManager().
 */
package android.support.v4.app;

public class DialogFragment extends android.app.DialogFragment {
}
