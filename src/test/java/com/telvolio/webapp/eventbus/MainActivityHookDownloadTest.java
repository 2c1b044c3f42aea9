/*
 * Drives the activity's download, ad and update hooks through posted messages and checks what they
 * leave behind: files under external storage or the cache, recorded service starts and intents,
 * dialogs and toasts. Before posting, each test queues response bodies on the mock server, which
 * hands them out in the order the requests arrive. Robolectric only records started services, so
 * runService builds and starts the download service by hand when a test needs the files. The
 * permission and notification flows are walked through with faked permission results for request
 * code 150 and activity results for 1500. The update tests wait for AppGlobals.updatingFlag to
 * drop before reading the toast.
 */
package com.telvolio.webapp.eventbus;

import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.telvolio.webapp.StartedApp;
import com.telvolio.webapp.R;
import com.telvolio.webapp.service.DownloadFileExcutorService;
import com.telvolio.webapp.state.AppGlobals;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import okhttp3.mockwebserver.MockResponse;

@RunWith(RobolectricTestRunner.class)
public class MainActivityHookDownloadTest extends StartedApp {

    /**
     * Root for the expected paths: types 1 and 3 save into a folder named after the package inside
     * it, and type 2 saves under the given relative path.
     */
    private final File storage = Environment.getExternalStorageDirectory();

    @Test
    public void downloadFileDownloadsTheUrlsAndOffersToOpenTheSelectedOne() throws Exception {
        // With storage already granted, the hook skips the permission request and starts the
        // service directly.
        grantStorage();
        // The assertions assume the service fetches in list order, so a.txt gets "A" and b.pdf
        // gets "B".
        server.enqueue(new MockResponse().setBody("A"));
        server.enqueue(new MockResponse().setBody("B"));
        // data is a JSON array of URLs, and type "1" saves them into the package folder. Going by
        // the assertions, selectOpen "1" marks index 1 (b.pdf) as the file offered for opening.
        post("download_file", 0, null, "data", "[\"" + url("/a.txt") + "\",\"" + url("/b.pdf") + "\"]",
                "selectOpen", "1", "type", "1");
        // The hook only starts the service, and this call is what actually fetches and writes the
        // files.
        runService(shadowOf(activity.getApplication()).getNextStartedService());
        // The alert offering to open the file comes after the downloads finish, so waiting for it
        // also waits for the files.
        await(ShadowAlertDialog::getLatestAlertDialog);
        clickAlert(AlertDialog.BUTTON_POSITIVE);
        // The intent started by the positive button carries the chosen file in its data path.
        File opened = new File(started().getData().getPath());
        assertEquals(new File(storage, activity.getPackageName() + "/b.pdf"), opened);
        assertEquals("B", read(opened));
        // The entry that is not offered for opening is saved as well.
        assertEquals("A", read(new File(storage, activity.getPackageName() + "/a.txt")));
    }

    @Test
    public void downloadWaitsForStorageAndAsksForNotificationsWhenTheyAreOff() throws Exception {
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // With notifications off, the hook asks for them before any download can start.
        shadowOf(notifications).setNotificationsEnabled(false);
        // This is posted directly, with type "2" and a path, while storage is not yet granted, so
        // the hook has to request the permission first.
        EventBus.getDefault().post(message("download_file_path", 0, null, "data", "[\"" + url("/a.txt") + "\"]",
                "selectOpen", "0", "type", "2", "path", "Download/app"));
        // 150 is the request code the hook uses for this storage request.
        assertEquals(150, shadowOf(activity).getLastRequestedPermission().requestCode);
        started();
        // A granted result alone is not enough while notifications are off: an alert offers the
        // app's notification settings, and no service starts.
        activity.onRequestPermissionsResult(150, permissions, new int[]{PERMISSION_GRANTED});
        clickAlert(AlertDialog.BUTTON_POSITIVE);
        Intent settings = started();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals(activity.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
        assertNull(shadowOf(activity.getApplication()).getNextStartedService());

        // With notifications on, the permission result (150) and the return from settings (1500)
        // each start the download, so two service starts are expected.
        shadowOf(notifications).setNotificationsEnabled(true);
        activity.onRequestPermissionsResult(150, permissions, new int[]{PERMISSION_GRANTED});
        grantStorage();
        shadowOf(activity).callOnActivityResult(1500, Activity.RESULT_OK, null);
        // The loop consumes exactly those two starts, and each one must carry type 2 and the
        // requested path.
        for (int i = 0; i < 2; i++) {
            Intent service = shadowOf(activity.getApplication()).getNextStartedService();
            assertEquals(2, service.getIntExtra("type", 0));
            assertEquals("Download/app", service.getStringExtra("path"));
        }

        // The plain download_file hook also checks notifications first, even though storage is
        // already granted.
        shadowOf(notifications).setNotificationsEnabled(false);
        post("download_file", 0, null, "data", "[\"" + url("/a.txt") + "\"]", "selectOpen", "0", "type", "1");
        clickAlert(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, started().getAction());
        assertNull(shadowOf(activity.getApplication()).getNextStartedService());
    }

    @Test
    public void downloadTypesSaveWhereTheyAreMeantTo() throws Exception {
        grantStorage();
        // Only one body is queued. The test waits just for c.txt, which type 3 writes without the
        // service, because there is no runService call here.
        server.enqueue(new MockResponse().setBody("C"));
        post("download_file", 0, null, "data", "[\"" + url("/c.txt") + "\",\"" + url("/d.txt") + "\"]",
                "selectOpen", "1", "type", "3");
        File saved = new File(storage, activity.getPackageName() + "/c.txt");
        await(() -> saved.isFile() && "C".equals(read(saved)));
        server.enqueue(new MockResponse().setBody("G"));
        // The path holds an encoded "../", and the file must still land inside the package folder
        // as g.txt rather than one level up.
        post("download_file", 0, null, "data", "[\"" + url("/..%2Fg.txt") + "\"]", "selectOpen", "0", "type", "3");
        File inside = new File(storage, activity.getPackageName() + "/g.txt");
        await(() -> inside.isFile() && "G".equals(read(inside)));

        server.enqueue(new MockResponse().setBody("E"));
        // Type 2 saves relative to the storage root, under Download/app.
        post("download_file", 0, null, "data", "[\"" + url("/e.txt") + "\"]", "selectOpen", "0", "type", "2",
                "path", "Download/app");
        runService(shadowOf(activity.getApplication()).getNextStartedService());
        await(ShadowAlertDialog::getLatestAlertDialog);
        assertEquals("E", read(new File(storage, "Download/app/e.txt")));

        // isSelectFolder makes the hook show a folder picker first, and the folder it proposes is
        // the picker's title text.
        config.isSelectFolder = true;
        post("download_file", 0, null, "data", "[\"" + url("/f.txt") + "\"]", "selectOpen", "0", "type", "1");
        android.app.Dialog picker = ShadowDialog.getLatestDialog();
        String folder = ((android.widget.TextView) picker.findViewById(R.id.title_tv)).getText().toString();
        // Confirming the picker starts the service with type 1 and that folder as the path extra.
        picker.findViewById(R.id.ok_tv).performClick();
        Intent service = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(1, service.getIntExtra("type", 0));
        assertEquals(folder, service.getStringExtra("path"));
    }

    /**
     * Builds the service from the recorded start intent and delivers a single onStartCommand, with
     * flags 0 and start id 1.
     */
    private void runService(Intent start) {
        Robolectric.buildService(DownloadFileExcutorService.class, start).create().startCommand(0, 1);
    }

    /**
     * The whole file is decoded as UTF-8 so it can be compared with the one-letter bodies.
     */
    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    @Test
    public void downloadAdSavesTheAdImageForTheNextStart() throws Exception {
        config.apiAdve = url("/adve");
        // isAdve has not been set to true yet, and the bodies are queued only after this call. The
        // final request count of 2 shows that this first post made no request.
        post("downloadAd", 0, null);
        server.enqueue(new MockResponse().setBody("{\"imageUrl\":\"" + url("/ad.png") + "\"}"));
        server.enqueue(new MockResponse().setBody("AD"));
        config.isAdve = true;
        post("downloadAd", 0, null);
        // The image is kept in the cache under adve/, using the last segment of its URL as the
        // file name.
        File image = new File(activity.getCacheDir(), "adve/ad.png");
        await(() -> image.isFile() && "AD".equals(read(image)));
        // The first recorded request is the ad API call, and the image fetch is the second.
        assertEquals("/adve", server.takeRequest().getPath());
        assertEquals(2, server.getRequestCount());
    }

    @Test
    public void checkUpShowsTheNewVersionAndItsDownload() throws Exception {
        config.apiUpdata = url("/update");
        // Version 2 is treated as an update here, while version 1 in the next test counts as
        // already current.
        server.enqueue(new MockResponse().setBody("{\"versionCode\":2,\"title\":\"2.0\",\"content\":\"修复\","
                + "\"url\":\"https://www.example.com/app.apk\"}"));
        post("checkUp", 0, null, "first", true);
        Dialog dialog = await(ShadowDialog::getLatestDialog);
        assertEquals("修复", ((TextView) dialog.findViewById(R.id.tvContent)).getText().toString());
        // The right-hand button starts an activity on the apk URL and closes the dialog.
        dialog.findViewById(R.id.tv_right).performClick();
        assertEquals(Uri.parse("https://www.example.com/app.apk"), started().getData());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void checkUpForcesAnUpdateOrSaysItIsNewestOrFailedWhenAskedByHand() throws Exception {
        config.apiUpdata = url("/update");
        server.enqueue(new MockResponse().setBody("{\"versionCode\":3,\"force\":true,\"content\":\"必须更新\","
                + "\"url\":\"https://www.example.com/app.apk\"}"));
        post("checkUp", 0, null, "first", true);
        Dialog dialog = await(ShadowDialog::getLatestDialog);
        // With force true, the forced-update button is shown. Clicking it opens the URL but leaves
        // the dialog up.
        View forced = dialog.findViewById(R.id.btnForceUpdate);
        assertEquals(View.VISIBLE, forced.getVisibility());
        forced.performClick();
        assertEquals(Uri.parse("https://www.example.com/app.apk"), started().getData());
        assertTrue(dialog.isShowing());

        // With no newer version, the automatic check (first true) shows no toast, while a check
        // asked for by hand shows the "already newest" text.
        for (boolean first : new boolean[]{true, false}) {
            server.enqueue(new MockResponse().setBody("{\"versionCode\":1}"));
            post("checkUp", 0, null, "first", first);
            // updatingFlag is cleared once a check finishes, whether it succeeds or fails.
            await(() -> !AppGlobals.updatingFlag);
            assertEquals(first ? null : "已是最新版本", ShadowToast.getTextOfLatestToast());
        }
        // A 500 on a check asked for by hand ends in the failure toast rather than the "already
        // newest" one.
        server.enqueue(new MockResponse().setResponseCode(500));
        post("checkUp", 0, null, "first", false);
        await(() -> !AppGlobals.updatingFlag);
        assertEquals("检查更新失败", ShadowToast.getTextOfLatestToast());
    }
}
