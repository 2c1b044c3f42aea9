package com.telvolio.webapp.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import cn.bertsir.zbar.Qr.ScanResult;
import cn.bertsir.zbar.e_2;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class ComponentsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<Object> results = new CopyOnWriteArrayList<>();

    @Subscribe
    public void onMessage(EventBusMessage message) {
        results.add(message.flag1 + " " + message.getMapData());
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private void awaitResult(String expected) throws InterruptedException {
        await(() -> !results.isEmpty());
        assertEquals(expected, results.remove(0));
    }

    private static byte[] png(String text) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        if (text != null) {
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
            for (int x = 0; x < 200; x++) {
                for (int y = 0; y < 200; y++) {
                    bitmap.setPixel(x, y, code.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private Uri file(byte[] data) throws Exception {
        File file = File.createTempFile("qrcode", ".png", app.getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return Uri.fromFile(file);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void scansAndImagesAreDecodedIntoQrcodeResultMessages() throws Exception {
        EventBus.getDefault().register(this);
        MockWebServer server = new MockWebServer();
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        try {
            QRCodeUtil.openQRCode(activity, "onScan");
            e_2.a().getResultCallback().onScanSuccess(new ScanResult("https://www.example.com/"));
            awaitResult("qrcodeResult {result=https://www.example.com/, callback=onScan}");

            QRCodeUtil.ImageCodeScan(activity, file(png("picked")), "onPick");
            awaitResult("qrcodeResult {result=picked, callback=onPick}");

            server.enqueue(new MockResponse().setBody(new Buffer().write(png("served"))));
            QRCodeUtil.ImageCodeScan(activity, server.url("/qr.png").toString(), "onUrl");
            awaitResult("qrcodeResult {result=served, callback=onUrl}");

            String data = "data:image/png;base64," + Base64.encodeToString(png("inline"), Base64.NO_WRAP);
            QRCodeUtil.ImageCodeScan(activity, data, "onData");
            awaitResult("qrcodeResult {result=inline, callback=onData}");

            QRCodeUtil.ImageCodeScan(activity, file(png(null)), "onPick");
            await(() -> "识别失败！".equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(results.isEmpty());
        } finally {
            server.shutdown();
            EventBus.getDefault().unregister(this);
        }
    }

    @Test
    public void eachOcrTypeStartsTheCameraForItsRequestCodeAndAnUnknownTypeToasts() {
        String[] types = {"ACCURATE_BASIC", "ID_CARD_FRONT", "ID_CARD_BACK", "BANK_CARD", "VEHICLE_LICENSE",
                "DRIVING_LICENSE", "LICENSE_PLATE", "BUSINESS_LICENSE", "RECEIPT"};
        String[] contentTypes = {"general", "IDCardFront", "IDCardBack", "bankCard", "general", "general", "general",
                "general", "general"};
        int[] codes = {107, 102, 102, 111, 120, 121, 122, 123, 124};
        for (int i = 0; i < types.length; i++) {
            BaiduAIComponent.setAIdata(activity, types[i], "onOcr");
            ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(codes[i], started.requestCode);
            assertEquals("com.baidu.ocr.ui.camera.CameraActivity", started.intent.getComponent().getClassName());
            assertEquals(contentTypes[i] + " onOcr " + DirUtils.getTempDir(app).getAbsolutePath(),
                    started.intent.getStringExtra("contentType") + " " + started.intent.getStringExtra("callback")
                            + " " + started.intent.getStringExtra("outputFilePath"));
        }
        BaiduAIComponent.setAIdata(activity, "FACE", "onOcr");
        assertEquals("请传入正确的识别类型", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void alipayBroadcastsThePaymentResultCode() throws Exception {
        List<String> codes = new CopyOnWriteArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                codes.add(intent.getStringExtra("code"));
            }
        };
        LocalBroadcastManager.getInstance(activity).registerReceiver(receiver,
                new IntentFilter("com.telvolio.webapp.activity.MainActivity.PAY"));
        new ALPay().pay2(activity, "app_id=2021000000000000&biz_content={}&method=alipay.trade.app.pay");
        await(() -> !codes.isEmpty());
        assertEquals("[6001]", codes.toString());
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(receiver);
    }

    @Test
    public void stepCounterOpensReadsTheStepsAndStops() throws Exception {
        SportStepCommponent steps = SportStepCommponent.getStepInstance();
        assertEquals(-1, steps.getCurrentTimeSportStep());
        Sensor detector = ShadowSensor.newInstance(Sensor.TYPE_STEP_DETECTOR);
        ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        sensors.addSensor(detector);
        TodayStepService service = Robolectric.setupService(TodayStepService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TodayStepService.class), service.onBind(null));

        steps.openStep(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(TodayStepService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
        assertTrue(steps.isOpenStport());
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(detector, new float[]{1}).build());
        assertEquals(1, steps.getCurrentTimeSportStep());

        steps.stopStep(activity);
        Intent stop = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("com.telvolio.webapp.activity.MainActivity 2", stop.getAction() + " " + stop.getStringExtra("flag"));
        await(() -> !steps.isOpenStport());
        assertFalse(shadowOf(app).getUnboundServiceConnections().isEmpty());
    }
}
