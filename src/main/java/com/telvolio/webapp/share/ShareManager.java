/*
 * Starts the system share sheet for a ShareItem's title, description and link. It can attach a
 * screenshot of the browser view, a downloaded image, or a given image Uri. All paths end in send,
 * which builds the ACTION_SEND intent. Image files are written under shareDir.
 */
package com.telvolio.webapp.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.telvolio.webapp.modes.ShareItem;
import com.telvolio.webapp.utils.FileSaver;
import com.telvolio.webapp.utils.MessageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ShareManager {

    /**
     * 把页面截成图片保存后分享，json 为分享的标题、描述和链接
     */
    public static void shareFromJson(String json, ViewGroup browser) {
        Context context = browser.getContext();
        // Gson gives null for an empty string or a JSON null, so a ShareItem with all null fields
        // is used and the screenshot is still shared.
        ShareItem item = new Gson().fromJson(json, ShareItem.class);
        if (item == null) {
            item = new ShareItem(null, null, null, null, null);
        }
        // The size is clamped to at least 1x1 because Bitmap.createBitmap rejects a zero width or
        // height, as a view that has not been laid out yet would have.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(browser.getWidth(), 1), Math.max(browser.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        browser.draw(new Canvas(bitmap));
        File dir = shareDir(context);
        dir.mkdirs();
        // The millisecond timestamp gives each capture its own file name.
        File file = new File(dir, "screenshot_" + System.currentTimeMillis() + ".png");
        // try-with-resources closes the stream. If writing fails, a toast is shown and nothing is
        // shared.
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            MessageUtils.showToast(context, "截图保存失败");
            return;
        }
        send(context, item, Uri.fromFile(file));
    }

    /**
     * 下载分享项的图片后分享
     */
    public static void downloadAndShare(final Activity activity, final ShareItem item) {
        // The download runs on a new thread to keep network I/O off the UI thread. Both outcomes
        // go back through runOnUiThread, because send starts an activity and the toast needs the
        // UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final File image = FileSaver.download(item.imageUrl, shareDir(activity));
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            send(activity, item, Uri.fromFile(image));
                        }
                    });
                } catch (IOException e) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MessageUtils.showToast(activity, "图片下载失败");
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * 系统分享：标题、描述和链接为文字，有图片时一起分享
     */
    public static void send(Context context, ShareItem item, Uri image) {
        StringBuilder text = new StringBuilder();
        // Only non-empty parts are joined, with newlines between them, so a title "A", an empty
        // desc and a url "u" give "A\nu".
        for (String part : new String[]{item.title, item.desc, item.url}) {
            if (!TextUtils.isEmpty(part)) {
                text.append(text.length() > 0 ? "\n" : "").append(part);
            }
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, item.title);
        intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        if (image != null) {
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, image);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.setType("text/plain");
        }
        Intent chooser = Intent.createChooser(intent, "分享到");
        // NEW_TASK lets a non-Activity context start the chooser.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    private static File shareDir(Context context) {
        // The folder is <external storage>/<package name>/share.
        return new File(Environment.getExternalStorageDirectory(), context.getPackageName() + "/share");
    }
}
