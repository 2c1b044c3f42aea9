/*
 * Exercises the app's component helpers under Robolectric. It covers QR and barcode scanning from
 * the scanner callback, files, URLs and data URIs; the OCR camera launch for each recognition
 * type; the ALPay result broadcast; and the step counter service. Results arrive by EventBus or a
 * local broadcast, some from other threads. They are collected in a thread-safe list and waited
 * for with a bounded loop that idles the main looper.
 */
package com.telvolio.webapp.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.telvolio.webapp.AppLauncher;
import com.telvolio.webapp.component.ai.BaiduAIComponent;
import com.telvolio.webapp.component.pay.alipay.ALPay;
import com.telvolio.webapp.component.qrcode.QRCodeUtil;
import com.telvolio.webapp.modes.EventBusMessage;
import com.telvolio.webapp.utils.DirUtils;
import com.today.step.lib.TodayStepService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import cn.bertsir.zbar.Qr.ScanResult;
import cn.bertsir.zbar.QrManager;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class ComponentsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A bare Activity, built fresh for each test instance, is enough for helpers that only need a
     * context to start activities and show toasts.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Filled from scanner worker threads and EventBus while the test thread reads it, hence the
     * copy-on-write list.
     */
    private final List<Object> results = new CopyOnWriteArrayList<>();

    @Subscribe
    public void onMessage(EventBusMessage message) {
        // Records flag1 followed by the map's toString, so a scan result reads like qrcodeResult
        // {result=..., callback=...}.
        results.add(message.flag1 + " " + message.getMapData());
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Gives up after 500 turns of about 10 ms each, roughly five seconds, and then fails
        // through the final assertion.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private void awaitResult(String expected) throws InterruptedException {
        await(() -> !results.isEmpty());
        // Removes the oldest result, so each later wait sees only results produced after it.
        assertEquals(expected, results.remove(0));
    }

    /** A QR code of the text, a Code 128 barcode of digits, a blank image of null. */
    private static byte[] png(String text) throws Exception {
        // Digit-only text is drawn as Code 128 and anything else as QR. Null gives an empty 200 by
        // 200 matrix, which renders all white and holds no code.
        BitMatrix code = text == null ? new BitMatrix(200) : new MultiFormatWriter().encode(text,
                text.matches("\\d+") ? BarcodeFormat.CODE_128 : BarcodeFormat.QR_CODE, 200, 200);
        int[] pixels = new int[200 * 200];
        for (int i = 0; i < pixels.length; i++) {
            // Pixels run row by row: index i is column i % 200 of row i / 200, so i = 401 is
            // column 1 of row 2.
            pixels[i] = code.get(i % 200, i / 200) ? Color.BLACK : Color.WHITE;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(pixels, 200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private Uri file(byte[] data) throws Exception {
        return Uri.fromFile(Files.write(File.createTempFile("qrcode", ".png", app.getCacheDir()).toPath(), data).toFile());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void scansAndImagesAreDecodedIntoQrcodeResultMessages() throws Exception {
        EventBus.getDefault().register(this);
        MockWebServer server = new MockWebServer();
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        try {
            // openQRCode leaves a result callback with QrManager. Calling that callback directly
            // delivers a scan result without the camera.
            QRCodeUtil.openQRCode(activity, "onScan");
            QrManager.getInstance().getResultCallback().onScanSuccess(new ScanResult("https://www.example.com/"));
            awaitResult("qrcodeResult {result=https://www.example.com/, callback=onScan}");

            QRCodeUtil.ImageCodeScan(activity, file(png("picked")), "onPick");
            awaitResult("qrcodeResult {result=picked, callback=onPick}");
            QRCodeUtil.ImageCodeScan(activity, file(png("20240101")), "onBar");
            for (int i = 0; i < 500 && results.isEmpty(); i++) {
                Thread.sleep(10); // the UI thread takes no turn: the scan's own thread decodes
            }
            assertEquals("qrcodeResult {result=20240101, callback=onBar}", results.remove(0));

            server.enqueue(new MockResponse().setBody(new Buffer().write(png("served"))));
            // The string overload downloads the image from the server before decoding it.
            QRCodeUtil.ImageCodeScan(activity, server.url("/qr.png").toString(), "onUrl");
            awaitResult("qrcodeResult {result=served, callback=onUrl}");

            // NO_WRAP keeps the base64 on one line, so the data URI has no line breaks.
            String data = "data:image/png;base64," + Base64.encodeToString(png("inline"), Base64.NO_WRAP);
            QRCodeUtil.ImageCodeScan(activity, data, "onData");
            awaitResult("qrcodeResult {result=inline, callback=onData}");

            // A blank image holds no code, so the scan ends in a failure toast and posts no
            // message.
            QRCodeUtil.ImageCodeScan(activity, file(png(null)), "onPick");
            await(() -> "识别失败！".equals(ShadowToast.getTextOfLatestToast()));
            // Waits until no thread is running QRCodeUtil code, so that no decoder is still
            // working when the server shuts down and the subscriber unregisters.
            await(() -> !Thread.getAllStackTraces().keySet().stream()
                    .anyMatch(t -> Arrays.toString(t.getStackTrace()).contains("QRCodeUtil")));
        } finally {
            server.shutdown();
            EventBus.getDefault().unregister(this);
        }
    }

    @Test
    public void eachOcrTypeStartsTheCameraForItsRequestCodeAndAnUnknownTypeToasts() {
        String[] types = ("ACCURATE_BASIC ID_CARD_FRONT ID_CARD_BACK BANK_CARD VEHICLE_LICENSE DRIVING_LICENSE LICENSE_PLATE"
                + " BUSINESS_LICENSE RECEIPT").split(" ");
        String[] contentTypes = "general IDCardFront IDCardBack bankCard general general general general general".split(" ");
        int[] codes = {107, 102, 102, 111, 120, 121, 122, 123, 124};
        // types, contentTypes and codes are matched by index. The two ID card types share one
        // request code and differ only in contentType.
        for (int i = 0; i < types.length; i++) {
            BaiduAIComponent.setAIdata(activity, types[i], "onOcr");
            // Taking the next started-for-result intent also removes it, so each loop turn sees
            // only its own launch.
            ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
            Intent camera = started.intent;
            assertEquals(codes[i] + " com.baidu.ocr.ui.camera.CameraActivity " + contentTypes[i] + " onOcr "
                            + DirUtils.getOutputFile(app),
                    started.requestCode + " " + camera.getComponent().getClassName() + " " + camera.getStringExtra("contentType")
                            + " " + camera.getStringExtra("callback") + " " + camera.getStringExtra("outputFilePath"));
        }
        // An unrecognised type only shows a toast; the null check below shows that no camera was
        // started.
        BaiduAIComponent.setAIdata(activity, "FACE", "onOcr");
        assertEquals("请传入正确的识别类型", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void alipayBroadcastsThePaymentResultCode() throws Exception {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                results.add(intent.getStringExtra("code"));
            }
        };
        // The payment outcome arrives as a local broadcast with this action and a code extra.
        LocalBroadcastManager.getInstance(activity).registerReceiver(receiver,
                new IntentFilter("com.telvolio.webapp.activity.MainActivity.PAY"));
        new ALPay().pay2(activity, "app_id=2021000000000000&biz_content={}&method=alipay.trade.app.pay");
        awaitResult("6001");
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(receiver);
    }

    @Test
    public void stepCounterOpensReadsTheStepsAndTheMainPageStopsItsService() throws Exception {
        ActivityController<? extends Activity> main = AppLauncher.launch();
        SportStepCommponent steps = SportStepCommponent.getStepInstance();
        assertEquals(-1, steps.getCurrentTimeSportStep());
        // Makes bindService for TodayStepService connect to the binder of a service Robolectric
        // has set up, so that openStep's binding can succeed.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TodayStepService.class),
                Robolectric.setupService(TodayStepService.class).onBind(null));

        steps.openStep(main.get());
        // Idling delivers the service connection, after which the count reads 0 instead of the -1
        // seen before opening.
        shadowOf(Looper.getMainLooper()).idle();
        ComponentName service = new ComponentName(app, TodayStepService.class);
        assertEquals(service, shadowOf(app).getNextStartedService().getComponent());
        assertTrue(steps.isOpenStport());
        assertEquals(0, steps.getCurrentTimeSportStep());

        steps.stopStep(main.get());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(service, shadowOf(app).getNextStoppedService().getComponent());
        // The open flag is polled with further main looper turns instead of being checked once.
        await(() -> !steps.isOpenStport());
        main.pause().stop().destroy();
    }
}
