/*
 * Downloads a list of URLs into one folder and reports the outcome through EventBus and a
 * notification. Each start command shows a downloading notification under its startId, queues a
 * job and returns at once. The job downloads the files, replaces that notification with the result
 * text, posts js_download and stops the service for that startId. Jobs run one at a time in the
 * order their commands arrived.
 */
package com.telvolio.webapp.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;

import com.telvolio.webapp.config.AppConfig;
import com.telvolio.webapp.modes.EventBusMessage;
import com.telvolio.webapp.utils.FileSaver;
import com.telvolio.webapp.utils.ResourceUtil;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 下载文件：urls 依次存进目录（type 1：path 或默认目录，type 2：path），
 * 下载时显示通知，完成后发出 js_download（状态、消息和第 select 个文件）
 */
public class DownloadFileExcutorService extends Service {

    private static final String CHANNEL = "download";

    /**
     * A single worker thread, so queued downloads never overlap. shutdown in onDestroy still lets
     * jobs already queued run to the end.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    @Override
    public IBinder onBind(Intent intent) {
        // Start-only service; binding is not supported.
        return null;
    }

    @Override
    public void onDestroy() {
        executor.shutdown();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // If urls is missing, the job throws a NullPointerException inside the worker, which is
        // reported as a failure.
        final ArrayList<String> urls = intent.getStringArrayListExtra("urls");
        final int select = intent.getIntExtra("select", 0);
        String path = intent.getStringExtra("path");
        // With no path, files go to a folder named after the package under external storage. A
        // relative path such as Download/app is resolved against external storage, and an absolute
        // path is used as it is.
        final File dir = path == null
                ? new File(Environment.getExternalStorageDirectory(), getPackageName())
                : new File(path).isAbsolute() ? new File(path) : new File(Environment.getExternalStorageDirectory(), path);
        final NotificationManager notifications = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Creating a channel with an id that already exists is allowed, so this runs on every
        // command.
        notifications.createNotificationChannel(new NotificationChannel(CHANNEL, "下载", NotificationManager.IMPORTANCE_LOW));
        // startId also serves as the notification id, so the result notification replaces this
        // one.
        notifications.notify(startId, notification("正在下载"));
        executor.execute(new Runnable() {
            @Override
            public void run() {
                EventBusMessage message = new EventBusMessage();
                message.flag1 = "js_download";
                try {
                    ArrayList<File> files = new ArrayList<>();
                    // Files download one after another. The first error stops the rest and reports
                    // the whole command as failed.
                    for (String url : urls) {
                        files.add(FileSaver.download(url, dir));
                    }
                    message.flage2 = 1;
                    message.setObject("下载完成");
                    // select chooses which file is reported: select 1 with three URLs reports the
                    // second file. An index outside the list throws and is reported as a failure,
                    // so an empty urls list always ends as a failure.
                    message.setMapData(Collections.singletonMap("file", files.get(select)));
                } catch (IOException | RuntimeException e) {
                    message.flage2 = 0;
                    message.setObject("下载失败");
                    // A failure carries status 0 and an empty map, so there is no file entry to
                    // read.
                    message.setMapData(Collections.<String, Object>emptyMap());
                }
                notifications.notify(startId, notification((String) message.getObject()));
                EventBus.getDefault().post(message);
                // stopSelf(startId) stops the service only if no later command has arrived, so
                // jobs still queued are not cut short.
                stopSelf(startId);
            }
        });
        // The service is not restarted if its process is killed, so pending downloads are dropped.
        return START_NOT_STICKY;
    }

    private Notification notification(String text) {
        // Uses the configured notificationIcon and falls back to the system download icon when the
        // lookup gives -1.
        int icon = ResourceUtil.getDrawableId(this, AppConfig.getInstance(this).notificationIcon);
        return new Notification.Builder(this, CHANNEL)
                .setSmallIcon(icon == -1 ? android.R.drawable.stat_sys_download : icon)
                .setContentTitle(text)
                .build();
    }
}
