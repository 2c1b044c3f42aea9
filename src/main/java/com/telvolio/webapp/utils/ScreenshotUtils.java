/*
 * Watches the media store's external images and posts the newest image's path on EventBus when it
 * looks like a screenshot. registerObserver returns the observer, and the caller keeps it to pass
 * to unregisterObserver later.
 */
package com.telvolio.webapp.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.telvolio.webapp.modes.EventBusMessage;

import org.greenrobot.eventbus.EventBus;

/**
 * 监听相册里新增的截图，把截图路径发给页面（screenshort_send）
 */
public class ScreenshotUtils {

    /** 页面接收截图的回调函数 */
    public static String callback;

    public static ContentObserver registerObserver(final Context context) {
        final ContentResolver resolver = context.getContentResolver();
        // The Handler on the main looper makes onChange run on the UI thread.
        ContentObserver observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
            // The last path posted, so repeated change events for the same image do not post it
            // twice.
            private String lastPath;

            @Override
            public void onChange(boolean selfChange, Uri uri) {
                String path = latestImage(resolver);
                // Only paths containing "screenshot" in any letter case pass.
                if (path != null && !path.equals(lastPath) && path.toLowerCase().contains("screenshot")) {
                    lastPath = path;
                    EventBusMessage message = new EventBusMessage();
                    // The flag string is the event name receivers match on, spelled as shown.
                    message.flag1 = "screenshort_send";
                    message.setObject(path);
                    EventBus.getDefault().post(message);
                }
            }
        };
        // true also delivers changes to descendant Uris, such as single image rows.
        resolver.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, observer);
        return observer;
    }

    public static void unregisterObserver(ContentResolver resolver, ContentObserver observer) {
        resolver.unregisterContentObserver(observer);
    }

    private static String latestImage(ContentResolver resolver) {
        try (Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            // A null or empty cursor gives null, and try-with-resources closes the cursor.
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }
}
