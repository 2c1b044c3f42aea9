/*
 * Requests storage or location permission through a single request method. If the permission was
 * asked for before and the system no longer shows the prompt, it offers the app's settings page
 * instead. The "asked_" flags live in the shared preferences file named by PrefUtil.NAME.
 */
package com.telvolio.webapp.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

/**
 * 已有权限时返回 true；否则申请权限（结果回到 requestCode），
 * 用户已选择不再询问时询问是否去应用设置开启（返回时为 settingsRequestCode）
 */
public class PermissionUtils {

    public static boolean requestStoragePermission(Activity activity, boolean showSettingsDialog, int requestCode, int settingsRequestCode) {
        // When showSettingsDialog is false, the system request is always made again and no
        // settings dialog appears.
        return request(activity, null, Manifest.permission.WRITE_EXTERNAL_STORAGE, showSettingsDialog, requestCode, settingsRequestCode);
    }

    public static boolean requestLocationPermission(Fragment fragment, int requestCode, int settingsRequestCode) {
        // The request goes through the fragment so its own callbacks receive the result. The
        // settings dialog is always allowed here.
        return request(fragment.getActivity(), fragment, Manifest.permission.ACCESS_FINE_LOCATION, true, requestCode, settingsRequestCode);
    }

    private static boolean request(final Activity activity, final Fragment fragment, String permission,
                                   boolean showSettingsDialog, int requestCode, final int settingsRequestCode) {
        // An already granted permission returns true at once without touching the preferences.
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        SharedPreferences prefs = activity.getSharedPreferences(PrefUtil.NAME, Context.MODE_PRIVATE);
        // shouldShowRequestPermissionRationale is also false before the first request, so the
        // stored flag separates "never asked" from "denied with don't ask again". Only the second
        // case shows the dialog.
        if (showSettingsDialog && prefs.getBoolean("asked_" + permission, false)
                && !activity.shouldShowRequestPermissionRationale(permission)) {
            new AlertDialog.Builder(activity).setMessage("权限已被拒绝,是否前往设置开启?")
                    .setPositiveButton("前往", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.fromParts("package", activity.getPackageName(), null));
                            // The settings screen is started from the fragment when there is one,
                            // so the result with settingsRequestCode returns to that fragment.
                            if (fragment != null) {
                                fragment.startActivityForResult(intent, settingsRequestCode);
                            } else {
                                activity.startActivityForResult(intent, settingsRequestCode);
                            }
                        }
                    })
                    .setNegativeButton("取消", null)
                    .show();
        } else {
            // The flag is saved before the request, so the next denied check can reach the
            // settings dialog.
            prefs.edit().putBoolean("asked_" + permission, true).apply();
            if (fragment != null) {
                fragment.requestPermissions(new String[]{permission}, requestCode);
            } else {
                activity.requestPermissions(new String[]{permission}, requestCode);
            }
        }
        // Any path that is not already granted returns false. The caller then waits for the
        // request or settings result.
        return false;
    }
}
