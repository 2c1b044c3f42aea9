package com.telvolio.webapp.eventbus;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Vibrator;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.telvolio.webapp.StartedApp;
import com.telvolio.webapp.R;
import com.telvolio.webapp.activity.X5OpenFileActivity;
import com.telvolio.webapp.component.wx.WechatComponent;
import com.telvolio.webapp.modes.EventBusMessage;
import com.telvolio.webapp.modes.ShareItem;
import com.telvolio.webapp.modes.Threeparty;
import com.telvolio.webapp.state.AppGlobals;
import com.telvolio.webapp.utils.DirUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class MainActivityHookTest extends StartedApp {

    @Test
    public void hongbaoShowsTheCopyrightTextWhenTheButtonIsOn() {
        // The text is saved first to show that hongbao leaves the view alone while the button is
        // off.
        String before = activity.copyright.getText().toString();
        AppGlobals.copyrightText = "红包 1";
        config.isCopyrightBtn = false;
        post("hongbao", 0, null);
        assertEquals(before, activity.copyright.getText().toString());
        config.isCopyrightBtn = true;
        post("hongbao", 0, null);
        assertEquals("红包 1", activity.copyright.getText().toString());
    }

    @Test
    public void shareCutImageSharesAPictureOfThePageOnceStorageIsAllowed() throws Exception {
        // data is the page's share info, and the shared text is its title and URL on separate
        // lines.
        EventBusMessage message = message("shareCutImage", 0, null, "data", "{\"title\":\"Page\",\"url\":\"https://www.example.com/\"}");
        // 123 and 1230 are the permission and settings request codes this share uses.
        for (Intent send : sharedAfterStorage(message, 123, 1230)) {
            assertEquals("Page\nhttps://www.example.com/", send.getStringExtra(Intent.EXTRA_TEXT));
            // The screenshot of the page is shared as a PNG file.
            assertTrue(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith(".png"));
        }
    }

    @Test
    public void shareImageDownloadsTheImageAndSharesIt() throws Exception {
        // Three bodies are queued, one for each of the three shares in sharedAfterStorage, because
        // each share fetches the image again.
        for (int i = 0; i < 3; i++) {
            server.enqueue(new MockResponse().setBody("PNG-DATA"));
        }
        // Going by the assertions, the first ShareItem argument becomes the subject and the third
        // is the image URL.
        EventBusMessage message = message("shareImage", 0, new ShareItem("Pic", null, url("/pic.png"), null, null));
        for (Intent send : sharedAfterStorage(message, 1231, 12301)) {
            // The stream Uri is a local file path, and the file's bytes must equal the served
            // body.
            File image = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
            assertEquals("PNG-DATA", new String(Files.readAllBytes(image.toPath())));
            assertEquals("Pic", send.getStringExtra(Intent.EXTRA_SUBJECT));
        }
    }

    /** Denied, then allowed (permission result), then asked again through the settings (activity result), then allowed at once. */
    private Intent[] sharedAfterStorage(EventBusMessage message, int permissionCode, int settingsCode) throws Exception {
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Storage is not granted yet, so the hook requests it with permissionCode instead of
        // sharing.
        EventBus.getDefault().post(message);
        assertEquals(permissionCode, shadowOf(activity).getLastRequestedPermission().requestCode);
        started();
        // A denied result must start nothing.
        activity.onRequestPermissionsResult(permissionCode, storage, new int[]{PERMISSION_DENIED});
        assertNull(started());
        // A granted result completes the share that was waiting.
        activity.onRequestPermissionsResult(permissionCode, storage, new int[]{PERMISSION_GRANTED});
        Intent afterPermission = shared();
        // Only the callback was faked, so storage is still not held. This time the hook answers
        // with an alert whose positive button opens settings for a result with settingsCode.
        EventBus.getDefault().post(message);
        clickAlert(AlertDialog.BUTTON_POSITIVE);
        assertEquals(settingsCode, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        started();
        // Storage is granted for real before the return from settings, so that return completes
        // the share.
        grantStorage();
        shadowOf(activity).callOnActivityResult(settingsCode, Activity.RESULT_OK, null);
        Intent afterSettings = shared();
        // With storage held, the third post shares at once without any prompt.
        EventBus.getDefault().post(message);
        return new Intent[]{afterPermission, afterSettings, shared()};
    }

    private Intent shared() throws Exception {
        // Waits for a started chooser, and the actual share is the intent it wraps in
        // EXTRA_INTENT.
        Intent chooser = await(this::started);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send;
    }

    @Test
    public void jsDownloadTellsThePageAndOpensTheFile() {
        File file = new File(activity.getFilesDir(), "report.pdf");
        // The page callback receives the message's number and text as two quoted strings, here '1'
        // and the text.
        post("js_download", 1, "下载完成", "callback", "onDownload", "file", file);
        assertEquals("javascript:onDownload('1','下载完成')", page());
        // The positive button views the file, with the MIME type taken from its .pdf extension.
        clickAlert(AlertDialog.BUTTON_POSITIVE);
        Intent view = started();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(file), view.getData());
        assertEquals("application/pdf", view.getType());
    }

    @Test
    public void underX5DocumentsOpenInTheX5ReaderAndOtherFilesInAnApp() {
        // webType "1" selects X5, and a document, even with an upper-case .TXT extension, opens in
        // X5OpenFileActivity instead of an outside app.
        config.webType = "1";
        File notes = new File(activity.getFilesDir(), "notes.TXT");
        post("js_download", 1, "下载完成", "file", notes);
        clickAlert(AlertDialog.BUTTON_POSITIVE);
        Intent reader = started();
        Activity x5 = Robolectric.buildActivity(X5OpenFileActivity.class, reader).setup().get();
        // In this test setup, the reader shows the file path in the first text view inside
        // tbsView's first child.
        TextView shown = (TextView) ((ViewGroup) ((ViewGroup) x5.findViewById(R.id.tbsView)).getChildAt(0)).getChildAt(0);
        assertEquals(notes.getPath(), shown.getText().toString());

        // Under X5, an image still goes to an outside app with its MIME type.
        post("js_download", 1, "下载完成", "file", new File(activity.getFilesDir(), "photo.png"));
        clickAlert(AlertDialog.BUTTON_POSITIVE);
        assertEquals("image/png", started().getType());
    }

    @Test
    public void vibratorVibratesTwice() {
        post("vibrator", 0, null);
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // The pattern waits 100 ms and vibrates 400 ms, twice, and a repeat of -1 means it plays
        // once.
        assertArrayEquals(new long[]{100, 400, 100, 400}, shadowOf(vibrator).getPattern());
        assertEquals(-1, shadowOf(vibrator).getRepeat());
    }

    @Test
    public void loginWithFlag1ExchangesTheWechatCode() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"access_token\":\"TOKEN\",\"openid\":\"OPEN\"}"));
        server.enqueue(new MockResponse().setBody("{\"nickname\":\"小明\",\"headimgurl\":\"https://img/a.png\"}"));
        // apiBase points at the mock server with the trailing slash removed, so the login paths
        // join onto it.
        WechatComponent.apiBase = url("/").replaceAll("/$", "");
        // Only flag2 1 exchanges a code. The final count of 2 requests shows that this flag2 0
        // post sent nothing.
        post("login", 0, "IGNORED");
        post("login", 1, "CODE");
        await(() -> "TOKEN".equals(AppGlobals.cachedToken));
        // The first request carries the code, and the second uses the openid from the token
        // response.
        assertEquals("CODE", server.takeRequest().getRequestUrl().queryParameter("code"));
        assertEquals("OPEN", server.takeRequest().getRequestUrl().queryParameter("openid"));
        assertEquals("小明", AppGlobals.cachedUserName);
        assertEquals("https://img/a.png", AppGlobals.cachedAvatarUrl);
        assertEquals(2, server.getRequestCount());
    }

    @Test
    public void xcxCallsTheMiniProgramCallback() {
        // The stored mini-program callback is called with an empty string argument.
        WechatComponent.xcxCallback = "onMiniProgram";
        post("xcx", 0, null);
        assertEquals("javascript:onMiniProgram('')", page());
    }

    @Test
    public void ocrResultGoesToThePageCallback() throws Exception {
        // OCR reads the photo from DirUtils.getOutputFile, and its three bytes show up as "size":3
        // in the result.
        File photo = DirUtils.getOutputFile(activity);
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        // Request code 107 selects the accurate_basic recogniser, and the callback extra names the
        // page function that gets the JSON.
        shadowOf(activity).callOnActivityResult(107, Activity.RESULT_OK, new Intent().putExtra("callback", "onOcr"));
        // The result reaches the page asynchronously, so page() is polled until this callback's
        // load appears.
        String js = await(() -> page().startsWith("javascript:onOcr") ? page() : null);
        assertTrue(js, js.startsWith("javascript:onOcr('{\"kind\":\"accurate_basic\",\"file\":"));
        // In the JSON, the slashes in the file path appear escaped as \/.
        assertTrue(js, js.endsWith("\\/pic.jpg\",\"size\":3}')"));
    }

    @Test
    public void eachOcrRequestUsesTheRecogniserItWasStartedFor() throws Exception {
        Files.write(DirUtils.getOutputFile(activity).toPath(), new byte[]{1});
        // The entries come in pairs of a request code and the kind expected in the result. 102
        // appears twice, for the front and the back of an ID card.
        Object[] codesAndKinds = {111, "bank_card", 120, "vehicle_license", 121, "driving_license", 122, "license_plate",
                123, "business_license", 124, "receipt", 102, "id_card_front", 102, "id_card_back"};
        String[] sides = {"IDCardFront", "IDCardBack"};
        for (int i = 0; i < codesAndKinds.length; i += 2) {
            String callback = "cb" + i;
            // sides[i / 2 % 2] alternates by pair. The two 102 pairs are pairs 6 and 7 (i = 12 and
            // 14), so they get IDCardFront and IDCardBack, matching the expected kinds.
            Intent result = new Intent().putExtra("callback", callback).putExtra("contentType", sides[i / 2 % 2]);
            shadowOf(activity).callOnActivityResult((Integer) codesAndKinds[i], Activity.RESULT_OK, result);
            String kind = "\"kind\":\"" + codesAndKinds[i + 1] + "\"";
            // Every pair uses its own callback name, so a match comes from this request and not
            // from an earlier load.
            await(() -> page().startsWith("javascript:" + callback + "(") && page().contains(kind));
        }

        // 102 with contentType "general" matches neither side, so only the failure toast appears.
        shadowOf(activity).callOnActivityResult(102, Activity.RESULT_OK, new Intent().putExtra("contentType", "general"));
        assertEquals("识别失败！", ShadowToast.getTextOfLatestToast());
        // With the photo file deleted, request 107 still answers the page, but with an error_msg
        // JSON.
        DirUtils.getOutputFile(activity).delete();
        shadowOf(activity).callOnActivityResult(107, Activity.RESULT_OK, new Intent().putExtra("callback", "noPhoto"));
        await(() -> page().startsWith("javascript:noPhoto('{\"error_msg\":"));
    }

    @Test
    public void dialogAsksTheUserToLogIn() {
        // The dialog's right-hand button loads mainUrl in the page.
        config.mainUrl = "https://www.example.com/login";
        post("dialog", 0, null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("去登录", ((TextView) dialog.findViewById(R.id.tv_right)).getText().toString());
        dialog.findViewById(R.id.tv_right).performClick();
        assertEquals("https://www.example.com/login", page());
    }

    @Test
    public void clickAdReportsTheClickWithTheBrowsersUserAgent() throws Exception {
        server.enqueue(new MockResponse().setBody("{}"));
        Threeparty ad = new Threeparty();
        // clickUrl points at the mock server so the report request can be inspected.
        ad.clickUrl = url("/click?id=7");
        post("clickAd", 0, ad);
        // The report is sent asynchronously, so the test waits up to ten seconds for it.
        RecordedRequest report = server.takeRequest(10, TimeUnit.SECONDS);
        assertEquals("/click?id=7", report.getPath());
        // The report must carry the same User-Agent as the page's WebView.
        assertEquals(((WebView) activity.getWebFragment().getBrowser()).getSettings().getUserAgentString(),
                report.getHeader("User-Agent"));
    }
}
