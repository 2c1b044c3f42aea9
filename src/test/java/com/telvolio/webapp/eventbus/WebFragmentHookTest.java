/*
 * Exercises the web fragment's hook from two sides: String commands and messages on the default
 * EventBus, and the callbacks the WebView reaches through its download listener, chrome client and
 * JavaScript bridge. Results are read from the browser shadow (the last loaded URL through page(),
 * history moves, cache clearing), from started activities, dialogs and toasts, and from the
 * registered sensor listeners. Many hooks answer the page by loading a javascript: URL that calls
 * a named function with quote-escaped text. The QR and upload tests depend on state carried
 * between calls: QrManager's result callback, MessageUtils.lastClickTime, AppGlobals.pageMode and
 * pluginType, and the file-chooser callback that is still waiting.
 */
package com.telvolio.webapp.eventbus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.telvolio.webapp.StartedApp;
import com.telvolio.webapp.R;
import com.telvolio.webapp.activity.ViewPagerActivity;
import com.telvolio.webapp.dialog.LoadingDialog;
import com.telvolio.webapp.fragment.WebFragment;
import com.telvolio.webapp.modes.EventBusMessage;
import com.telvolio.webapp.state.AppGlobals;
import com.telvolio.webapp.utils.MessageUtils;
import com.telvolio.webapp.utils.ShareDispatcher;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import cn.bertsir.zbar.Qr.ScanResult;
import cn.bertsir.zbar.QrManager;
import okhttp3.mockwebserver.MockResponse;

/** The hook's jobs started by a message or a string, to their result. */
@RunWith(RobolectricTestRunner.class)
public class WebFragmentHookTest extends StartedApp {

    /**
     * Posts a bare String, which is the form these tests use for menu-style commands. Hooks that
     * need arguments go through post instead.
     */
    static void send(String command) {
        EventBus.getDefault().post(command);
    }

    /** A scan from the menu; the one-second debounce is cleared, as Robolectric's clock starts again each test. */
    static void scan() {
        ReflectionHelpers.setStaticField(MessageUtils.class, "lastClickTime", -1L);
        send("qrzxing");
    }

    /**
     * Reads the TextView at index child on page page of the flipper. In the viewer, a page holds
     * its image at index 0 and its caption at index 1.
     */
    TextView text(ViewFlipper flipper, int page, int child) {
        return (TextView) ((ViewGroup) flipper.getChildAt(page)).getChildAt(child);
    }

    @Test
    public void showImagesOpensTheViewerOnTheImagesWithTitlesAndPosition() throws Exception {
        // Two bodies are queued, one for each image the viewer loads from the mock server.
        server.enqueue(new MockResponse().setBody("png"));
        server.enqueue(new MockResponse().setBody("png"));
        EventBusMessage message = new EventBusMessage();
        message.flag1 = "showImages";
        // The assertions expect flage2 1 to arrive as the bundle's "orientation" string, and the
        // viewer still opens on the first image.
        message.flage2 = 1;
        message.setArgs(new ArrayList<>(Arrays.asList(url("/a.png"), url("/b.png"))));
        // There is one title for two images: the first page shows it, and the second shows a
        // position counter, "2/2".
        message.setObject(new ArrayList<>(Collections.singletonList("First")));
        EventBus.getDefault().post(message);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("1", intent.getBundleExtra("bundle").getString("orientation"));
        ViewPagerActivity viewer = Robolectric.buildActivity(ViewPagerActivity.class, intent).setup().get();
        ViewFlipper flipper = (ViewFlipper) ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(0, flipper.getDisplayedChild());
        assertEquals("First", text(flipper, 0, 1).getText().toString());
        assertEquals("2/2", text(flipper, 1, 1).getText().toString());
        ImageView image = (ImageView) ((ViewGroup) flipper.getChildAt(1)).getChildAt(0);
        // The image loads in the background. The loop idles the main looper up to 250 times, 20 ms
        // apart (about five seconds), until a drawable is set.
        for (int i = 0; i < 250 && image.getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(image.getDrawable());
    }

    @Test
    public void blobDownloadReadsTheBlobIntoBase64ThroughThePage() {
        // An ordinary URL does not navigate, so page() stays at the starting address.
        shadowOf(browser).getDownloadListener().onDownloadStart("https://www.example.com/a.pdf", "", "", "application/pdf", 1);
        assertEquals("https://www.example.com/", page());
        // A blob: URL is handled in the page instead: the injected script fetches it with XHR,
        // reads it as a data URL and passes that to onBlobData on the webToNavite bridge.
        shadowOf(browser).getDownloadListener().onDownloadStart("blob:https://www.example.com/1f2e", "", "", "application/pdf", 1);
        assertTrue(page().startsWith("javascript:"));
        assertTrue(page().contains("xhr.open('GET','blob:https://www.example.com/1f2e',true)"));
        assertTrue(page().contains("readAsDataURL"));
        assertTrue(page().contains("window.webToNavite.onBlobData(reader.result)"));
    }

    @Test
    public void sensorReadingsGoToThePageUntilStopped() {
        ShadowSensorManager sensors = shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE));
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
        // Both sensors are added so that each start command finds the sensor it registers for.
        sensors.addSensor(accelerometer);
        sensors.addSensor(gyroscope);

        post("startAccelerate", 0, "onAcc");
        // Starting twice still leaves nothing registered once stopAccelerate runs.
        post("startAccelerate", 0, "onAcc");
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{1, 2, 9.5f}).build());
        // Each axis is sent to the callback as a string inside the JSON.
        assertEquals("javascript:onAcc('{\"x\":\"1.0\",\"y\":\"2.0\",\"z\":\"9.5\"}')", page());
        post("stopAccelerate", 0, null);
        assertTrue(sensors.getListeners().isEmpty());

        post("startGyro", 0, "onGyro");
        // The gyroscope listener is registered for the gyroscope, and the same stopAccelerate
        // command removes it as well.
        assertTrue(sensors.hasListener(sensors.getListeners().get(0), gyroscope));
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(gyroscope, new float[]{0.1f, 0, 0}).build());
        assertEquals("javascript:onGyro('{\"x\":\"0.1\",\"y\":\"0.0\",\"z\":\"0.0\"}')", page());
        post("stopAccelerate", 0, null);
        assertTrue(sensors.getListeners().isEmpty());
    }

    @Test
    public void speechRecogResultHandsTheTextToThePage() {
        // The text extra is wrapped as {"text": ...} for the callback named in the message.
        post("speechRecogResult", 0, "onSpeech", "text", "打开首页");
        assertEquals("javascript:onSpeech('{\"text\":\"打开首页\"}')", page());
    }

    @Test
    public void qrzxingScansAndTheResultCallsQrResultWithTheEscapedText() {
        // qrCallbackType "0" with pageMode 1 sends the scan result to the page's qrResult
        // function.
        config.qrCallbackType = "0";
        AppGlobals.pageMode = 1;
        scan();
        // The single quote and the newline are escaped, so the text stays one JavaScript string
        // literal.
        QrManager.getInstance().getResultCallback().onScanSuccess(new ScanResult("it's\nok"));
        assertEquals("javascript:qrResult('it\\'s\\nok')", page());
        // The callback is reset, then the command is sent again without clearing lastClickTime.
        // The repeat is ignored, so no scan starts and the callback stays null.
        QrManager.getInstance().startScan(activity, null);
        send("qrzxing");
        assertNull(QrManager.getInstance().getResultCallback());
    }

    @Test
    public void qrcodeResultLoadsAUrlShowsTextOrCallsThePluginCallback() {
        AppGlobals.pageMode = 1;
        // With an empty callback in pageMode 1, a URL result is loaded and any other text is shown
        // in a dialog.
        post("qrcodeResult", 0, null, "callback", "", "result", "https://www.example.com/scanned");
        assertEquals("https://www.example.com/scanned", page());
        post("qrcodeResult", 0, null, "callback", "", "result", "plain text");
        assertEquals("plain text", ((TextView) ShadowDialog.getLatestDialog().findViewById(cn.jzvd.R.id.text)).getText().toString());

        // In pageMode 0 with pluginType "0", the result goes to the named callback, quote-escaped,
        // and pageMode ends up back at 1.
        AppGlobals.pageMode = 0;
        AppGlobals.pluginType = "0";
        post("qrcodeResult", 0, null, "callback", "onScan", "result", "a'b");
        AppGlobals.pluginType = "1";
        assertEquals("javascript:onScan('a\\'b')", page());
        assertEquals(1, AppGlobals.pageMode);

        // With isQrcode off, no scan starts even though lastClickTime was cleared.
        config.isQrcode = false;
        QrManager.getInstance().startScan(activity, null);
        scan();
        assertNull(QrManager.getInstance().getResultCallback());
    }

    @Test
    public void x5OkShowsAToast() {
        // The toast shows the command text itself.
        send("x5Ok");
        assertEquals("x5Ok", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void clearCacheShowsLoadingWhileTheWebViewCacheClears() {
        // The cookie is set first so that its removal shows cookies are cleared along with the
        // cache.
        CookieManager.getInstance().setCookie("https://www.example.com/", "sid=1");
        send("clearCache");
        // A LoadingDialog is shown during the clear and is already dismissed once it finishes.
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(shadowOf(browser).wasClearCacheCalled());
        assertNull(CookieManager.getInstance().getCookie("https://www.example.com/"));
    }

    @Test
    public void goBackGoForwardAndReloadMoveThePage() {
        // With no history, goBack does nothing.
        send("goBack");
        assertEquals(0, shadowOf(browser).getGoBackInvocations());
        shadowOf(browser).pushEntryToHistory("https://www.example.com/");
        shadowOf(browser).pushEntryToHistory("https://www.example.com/next");
        send("goBack");
        assertEquals(1, shadowOf(browser).getGoBackInvocations());
        send("goForward");
        assertEquals(1, shadowOf(browser).getGoForwardInvocations());
        // After one back and one forward, nothing is ahead, so the second goForward is ignored.
        send("goForward");
        assertEquals(1, shadowOf(browser).getGoForwardInvocations());
        send("reload");
        assertEquals(1, shadowOf(browser).getReloadInvocations());
    }

    @Test
    public void anAddressClosesTheLeftMenuAndLoads() {
        // The menu is made visible first so that the address command closing it can be seen.
        View leftMenu = activity.findViewById(R.id.leftMenu);
        leftMenu.setVisibility(View.VISIBLE);
        send("https://www.example.com/news");
        assertEquals(View.GONE, leftMenu.getVisibility());
        assertEquals("https://www.example.com/news", page());
    }

    @Test
    public void shareHandsThePageShareInfoToTheShare() {
        // share injects a script that reads the page's title, content and image elements and
        // passes them to onWebShareInfo.
        send("share");
        assertTrue(page().contains("window.webToNavite.onWebShareInfo(titleClass.innerHTML,contentClass.innerHTML,imageUrlClass.src)"));
        // Robolectric takes a javascript: load for the page's address and title; the page is back before it answers
        browser.loadUrl("https://www.example.com/");
        // The bridge is the object the fragment registered on the browser under the name
        // webToNavite.
        WebFragment.WebToNative bridge = (WebFragment.WebToNative) shadowOf(browser).getJavascriptInterface("webToNavite");
        bridge.onWebShareInfo("Title", "Content", "");
        // The shared text is the title, the content and the page URL, separated by newlines.
        Intent sent = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Title\nContent\nhttps://www.example.com/", sent.getStringExtra(Intent.EXTRA_TEXT));

        // With an empty title and content, the title falls back to the page URL and the content to
        // shareDescription.
        config.shareDescription = "About us";
        bridge.onWebShareInfo("", "", "");
        sent = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://www.example.com/\nAbout us\nhttps://www.example.com/", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void shareSuccessAndShareLoseAnswerThePageShareCallback() {
        // Success calls the share callback with '1' and loss with '0'.
        ShareDispatcher.shareCallback = "onShared";
        send("shareSuccess");
        assertEquals("javascript:onShared('1')", page());
        send("shareLose");
        assertEquals("javascript:onShared('0')", page());
        ShareDispatcher.shareCallback = "";
        // With the callback name empty, nothing is loaded and the page still shows the previous
        // '0' call.
        send("shareSuccess");
        assertEquals("javascript:onShared('0')", page());
    }

    /** The page's file input, for several files or one; the page's chooser alone opens the upload choices. */
    Object[] chooseFiles(int mode) {
        // received starts as "none", so a later null shows the callback was called with null
        // rather than never called.
        Object[] received = {"none"};
        ValueCallback<Uri[]> callback = value -> received[0] = value;
        // Only the mode is meaningful in these chooser params, and every other field is empty.
        shadowOf(browser).getWebChromeClient().onShowFileChooser(browser, callback, new WebChromeClient.FileChooserParams() {
            @Override public int getMode() { return mode; }
            @Override public String[] getAcceptTypes() { return new String[0]; }
            @Override public boolean isCaptureEnabled() { return false; }
            @Override public CharSequence getTitle() { return null; }
            @Override public String getFilenameHint() { return null; }
            @Override public Intent createIntent() { return null; }
        });
        return received;
    }

    /**
     * Clicks the row at position in the upload dialog's list. Going by the tests, 0 picks images,
     * 1 picks videos and 2 takes a photo.
     */
    void choose(int position) {
        ((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_layout)).getChildAt(position).performClick();
    }

    @Test
    public void uploadFileHandsTheAlbumPickToThePageAndCancelReleasesIt() {
        Object[] received = chooseFiles(WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE);
        choose(0);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The picked content Uri reaches the page as a one-element array.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, (Uri[]) received[0]);

        received = chooseFiles(WebChromeClient.FileChooserParams.MODE_OPEN);
        // Cancelling the dialog answers the waiting callback with null once the main looper runs.
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(received[0]);
    }

    @Test
    public void uploadChoicesPickVideosOrTakeAPhoto() {
        Object[] received = chooseFiles(WebChromeClient.FileChooserParams.MODE_OPEN);
        choose(1);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("video/*", pick.getType());
        // A cancelled pick answers the page with null.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertNull(received[0]);

        received = chooseFiles(WebChromeClient.FileChooserParams.MODE_OPEN);
        choose(2);
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera intent carries its output Uri, and that Uri is returned on RESULT_OK even
        // though the result data is null.
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertNotNull(photo);
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        assertArrayEquals(new Uri[]{photo}, (Uri[]) received[0]);
    }
}
