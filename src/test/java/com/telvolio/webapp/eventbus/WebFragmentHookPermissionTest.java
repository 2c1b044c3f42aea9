package com.telvolio.webapp.eventbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;

import com.telvolio.webapp.StartedApp;
import com.telvolio.webapp.R;
import com.telvolio.webapp.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;


/** The hook's jobs that wait for a permission: screenshots and location. */
@RunWith(RobolectricTestRunner.class)
public class WebFragmentHookPermissionTest extends StartedApp {

    /**
     * The permission is granted in the shadow before the callback, so any check made then agrees
     * with the result.
     */
    void answer(String permission, int requestCode, int result) {
        if (result == PackageManager.PERMISSION_GRANTED) {
            shadowOf(activity.getApplication()).grantPermissions(permission);
        }
        activity.onRequestPermissionsResult(requestCode, new String[]{permission}, new int[]{result});
    }

    /**
     * Time is in milliseconds, and elapsed realtime is the same time in nanoseconds, so 1000 ms
     * gives 1,000,000,000 ns. Idling the main looper delivers the location to listeners.
     */
    void fix(double latitude, long time) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(114.5);
        location.setTime(time);
        location.setElapsedRealtimeNanos(time * 1000000);
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Both values are sent as strings. The latitude is written as Java prints the double, so 30.5
     * gives "30.5".
     */
    static String located(String callback, double latitude) {
        return "javascript:" + callback + "('{\"Latitude\":\"" + latitude + "\",\"Longitude\":\"114.5\"}')";
    }

    /** A new image in MediaStore; Robolectric's media provider tells no observer, so the change is told here. */
    Uri addImage(String folder, String name) {
        ContentValues image = new ContentValues();
        image.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        image.put(MediaStore.Images.Media.RELATIVE_PATH, folder);
        image.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        Uri uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
        activity.getContentResolver().notifyChange(uri, null);
        // Idling runs the content observer for this change.
        shadowOf(Looper.getMainLooper()).idle();
        return uri;
    }

    @Test
    public void screenshortWatchesForNewCapturesAfterStoragePermissionUntilStopped() {
        post("screenshort", 1, "onShot");
        // Screenshots ask for storage with code 125, and watching starts only once it is granted.
        assertEquals(125, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertFalse(activity.startScreenshort);
        answer(Manifest.permission.WRITE_EXTERNAL_STORAGE, 125, PackageManager.PERMISSION_GRANTED);
        assertTrue(activity.startScreenshort);

        // An image outside a screenshot folder is not reported, and the page keeps its start URL.
        Uri photo = addImage("DCIM/Camera/", "photo.png");
        assertEquals("https://www.example.com/", page());
        activity.getContentResolver().delete(photo, null, null);
        Uri shot = addImage("Pictures/Screenshots/", "shot.png");
        try (Cursor cursor = activity.getContentResolver().query(shot, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            cursor.moveToFirst();
            // The callback gets the image's DATA path.
            assertEquals("javascript:onShot('" + cursor.getString(0) + "')", page());
        }

        // Code 0 stops watching and unregisters the observer.
        post("screenshort", 0, null);
        assertFalse(activity.startScreenshort);
        assertTrue(shadowOf(activity.getContentResolver()).getContentObservers(MediaStore.Images.Media.EXTERNAL_CONTENT_URI).isEmpty());
    }

    @Test
    public void getLocationHandsTencentFixesToThePageOnceOrEveryIntervalUntilCancelled() {
        post("get_location", 0, "onOnce");
        // Location is asked for with code 130.
        assertEquals(130, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        answer(Manifest.permission.ACCESS_FINE_LOCATION, 130, PackageManager.PERMISSION_GRANTED);
        // Code 0 reports one location. The later one leaves the page unchanged.
        fix(30.5, 1000);
        assertEquals(located("onOnce", 30.5), page());
        fix(30.6, 10000);
        assertEquals(located("onOnce", 30.5), page());

        // Code 5 reports every new location until cancelled.
        post("get_location", 5, "onEvery");
        fix(30.7, 20000);
        assertEquals(located("onEvery", 30.7), page());
        fix(30.8, 30000);
        assertEquals(located("onEvery", 30.8), page());
        // A second start followed by one cancel leaves nothing reporting.
        post("get_location", 5, "onEvery");
        post("get_location_cancel", 0, null);
        fix(30.9, 40000);
        assertEquals(located("onEvery", 30.8), page());

        post("get_location", 5, "onEvery");
        // After the activity is destroyed, no location reaches the page.
        controller.pause().stop().destroy();
        fix(31.0, 50000);
        assertEquals(located("onEvery", 30.8), page());
        open(Robolectric.buildActivity(MainActivity.class).setup());
    }

    /** The app with a Baidu location key among its strings. */
    public static class BaiduKeyActivity extends MainActivity {
        private Resources keyed;

        @Override
        public Resources getResources() {
            // Built once and cached, so every call returns the same Resources. Only the Baidu key
            // string is replaced.
            if (keyed == null) {
                Resources resources = super.getResources();
                keyed = new Resources(resources.getAssets(), resources.getDisplayMetrics(), resources.getConfiguration()) {
                    @Override
                    public String getString(int id) {
                        return id == R.string.baidu_loaction_apikey ? "test-key" : super.getString(id);
                    }
                };
            }
            return keyed;
        }
    }

    @Test
    public void getLocationTakesBaiduFixesWhenConfiguredAndKeyed() {
        controller.pause().stop().destroy();
        open(Robolectric.buildActivity(BaiduKeyActivity.class).setup());
        // locationService 1 selects Baidu, given the key above. The permission is granted up
        // front, so nothing is requested.
        config.locationService = 1;
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        post("get_location", 0, "onBaidu");
        assertNotNull(((WebFragmentHook) activity.getWebFragment().getHook()).mLocationClient);
        fix(31.5, 1000);
        assertEquals(located("onBaidu", 31.5), page());
        fix(31.6, 10000);
        assertEquals(located("onBaidu", 31.5), page());
        post("get_location", 5, "onBaidu");
        // As with the Tencent client, two starts and one cancel leave nothing reporting.
        post("get_location", 5, "onBaidu");
        post("get_location_cancel", 0, null);
        fix(31.7, 20000);
        assertEquals(located("onBaidu", 31.5), page());
    }

    @Test
    public void refusedPermissionsStartNothingUntilGrantedInTheAppSettings() {
        post("screenshort", 1, "onShot");
        answer(Manifest.permission.WRITE_EXTERNAL_STORAGE, 125, PackageManager.PERMISSION_DENIED);
        assertFalse(activity.startScreenshort);
        // Returning from the settings (code 1225) while still denied starts nothing. The same
        // return after a grant starts watching.
        shadowOf(activity).callOnActivityResult(1225, Activity.RESULT_OK, null);
        assertFalse(activity.startScreenshort);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(activity).callOnActivityResult(1225, Activity.RESULT_OK, null);
        assertTrue(activity.startScreenshort);

        post("get_location", 0, "onLoc");
        // Takes the first request out of the way.
        shadowOf(activity).getNextStartedActivityForResult();
        answer(Manifest.permission.ACCESS_FINE_LOCATION, 130, PackageManager.PERMISSION_DENIED);
        fix(32.5, 1000);
        // After a denial, the location is dropped and the page is unchanged.
        assertEquals("https://www.example.com/", page());
        // Asking again after a denial shows an alert that leads to the app details settings.
        post("get_location", 0, "onLoc");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Returning from those settings with the permission granted resumes location, and the next
        // one reaches the page.
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, null);
        fix(32.6, 10000);
        assertEquals(located("onLoc", 32.6), page());
    }
}
