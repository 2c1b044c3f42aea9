/*
 * Turns a camera scan, a picked image or an image URL into decoded code text and posts it on the
 * EventBus. Each image path tries a QR decode, then a barcode decode, then a harder QR decode, and
 * the first non-empty text is sent as an EventBusMessage with flag1 "qrcodeResult" and a map
 * holding the caller's callback string and the text. The URL path first builds a Bitmap, either
 * from a base64 data URI or by an HTTP GET, on a worker thread. That path passes its Activity and
 * callback through static fields, so a later call overwrites them for any decode still running.
 * Failures appear as toasts, which showToast moves to the UI thread when needed.
 */
package com.telvolio.webapp.component.qrcode;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import cn.bertsir.zbar.Qr.ScanResult;
import cn.bertsir.zbar.QrConfig;
import cn.bertsir.zbar.QrManager;
import cn.bertsir.zbar.utils.GetPathFromUri;
import cn.bertsir.zbar.utils.QRUtils;

import com.kgortp.kfqortx.R;
import com.telvolio.webapp.modes.EventBusMessage;

import org.greenrobot.eventbus.EventBus;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class QRCodeUtil {


    public static void openQRCode(Activity context, final String callback) {

        // scan screen configuration: hint text, colours, title
        QrConfig config = new QrConfig.Builder()
                .setDesText(context.getResources().getString(R.string.activity_qrcode_hint))
                .d(true)
                .b(true)
                .a(true)
                .c(true)
                .c(Color.parseColor("#00DFFA"))
                .b(Color.parseColor("#00DFFA"))
                .a(2000)
                .e(3)
                .f(false)
                .e(false)
                .setTitleText(context.getResources().getString(R.string.activity_qrcode_title))
                .d(Color.parseColor("#262020"))
                .g(true)
                .f(1)
                .h(false)
                .g(3)
                .build();


        // Only the success callback is implemented. Its content is posted under the callback
        // string captured from the caller.
        QrManager.getInstance().init(config).startScan(context,
                new QrManager.OnScanResultCallback() {
                    @Override
                    public void onScanSuccess(ScanResult result) {
                        sendEventBus(callback, result.getContent());
                    }
                });


    }

    public static void ImageCodeScan(final Activity activity, Uri uri, final String callback) {

        // The Uri is resolved to a file path on the calling thread, and only the decoding runs on
        // the new thread.
        final String imagePath = GetPathFromUri.getPath(activity, uri);

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // An empty path ends the worker with a toast. Because this worker has no
                    // looper, showToast posts the toast to the UI thread.
                    if (TextUtils.isEmpty(imagePath)) {
                        showToast(activity, "获取图片失败！");
                        return;
                    }

                    final String qrcontent = QRUtils.getInstance().decodeQrCode(imagePath);

                    // still on this worker thread: the result is posted on the event bus, a toast goes to the UI thread
                    new Runnable() {
                        @Override
                        public void run() {
                            // The fallback order is: a non-empty QR result is posted at once,
                            // otherwise a barcode decode is tried, and then a harder QR decode.
                            // Only when all three come back empty does the user see a failure
                            // toast.
                            if (!TextUtils.isEmpty(qrcontent)) {
                                sendEventBus(callback, qrcontent);
                            } else {

                                String bardata = QRUtils.getInstance().decodeBarcode(imagePath);

                                if (!TextUtils.isEmpty(bardata)) {
                                    sendEventBus(callback, bardata);
                                } else {
                                    try {
                                        String n = QRUtils.getInstance().decodeQrCodeTryHarder(imagePath);

                                        if (!TextUtils.isEmpty(n)) {
                                            sendEventBus(callback, n);
                                        } else {
                                            showToast(activity, "识别失败！");
                                        }
                                    } catch (Exception e) {
                                        showToast(activity, "识别异常！");
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }.run();


                } catch (Exception e) {
                    showToast(activity, "识别异常！");

                }
            }
        }).start();

    }


    /**
     * The callback for the URL path is set by ImageCodeScan(Activity, String, String) and read by
     * the Bitmap overload on the worker thread.
     */
    private static String callback;

    /**
     * This uses the same three-step fallback as the Uri path but on a Bitmap, reading the static
     * context and callback instead of parameters.
     */
    private static void ImageCodeScan(Bitmap bitmap) {
        try {
            String qrcontent = QRUtils.getInstance().decodeQrCode(bitmap);

            if (!TextUtils.isEmpty(qrcontent)) {
                sendEventBus(callback, qrcontent);
            } else {

                String bardata = QRUtils.getInstance().decodeBarcode(bitmap);

                if (!TextUtils.isEmpty(bardata)) {
                    sendEventBus(callback, bardata);
                } else {
                    try {
                        String n = QRUtils.getInstance().decodeQrCodeTryHarder(bitmap);

                        if (!TextUtils.isEmpty(n)) {
                            sendEventBus(callback, n);
                        } else {
                            showToast(context, "识别失败！");
                        }
                    } catch (Exception e) {
                        showToast(context, "识别异常！");
                        e.printStackTrace();
                    }
                }
            }


        } catch (Exception e) {
            showToast(context, "识别异常！");

        }

    }

    /**
     * A fresh message and map are built for each result, so subscribers get the callback string
     * and decoded text together under the "qrcodeResult" flag.
     */
    private static void sendEventBus(String callback, String result) {
        EventBusMessage requestMessage = new EventBusMessage();
        requestMessage.flag1 = "qrcodeResult";
        Map<String, String> map = new HashMap<>();
        map.put("callback", callback);
        map.put("result", result);
        requestMessage.setMapData(map);
        EventBus.getDefault().post(requestMessage);
    }

    private static Activity context;

    public static void ImageCodeScan(Activity context, final String url, String callback) {
        // Both static fields are written before start(), and Thread.start makes those writes
        // visible to the new thread.
        QRCodeUtil.context = context;
        QRCodeUtil.callback = callback;
        new Thread(new Runnable() {
            @Override
            public void run() {
                decodeImage(url);
            }
        }).start();
    }

    private static void showToast(final Activity activity, final String message) {
        // a thread that already has a looper (e.g. the UI thread) shows it; a worker thread hands it to the UI thread
        if (Looper.myLooper() != null) {
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private static void decodeImage(String url) {
        Bitmap bitmap;
        // Any URL containing "data:image/" is decoded inline as base64, and anything else is
        // fetched over HTTP.
        if (url.contains("data:image/")) {
            bitmap = stringToBitmap(url);
        } else {
            bitmap = getBitmap(url);
        }

        // A null bitmap can come from a failed or non-200 download, a bad data URI, or bytes that
        // BitmapFactory cannot decode.
        if (bitmap == null) {
            showToast(context, "获取图片失败！");
            return;
        }

        ImageCodeScan(bitmap);
    }


    /**
     * 根据图片URL获取图片对象
     */
    public static Bitmap getBitmap(String url) {
        // The method returns null on any exception or any status other than 200, and the
        // connection is always disconnected in finally. Only a connect timeout of 5 × 1000 = 5000
        // ms is set, so reads can wait without limit.
        Bitmap bitmap = null;
        HttpURLConnection conn = null;
        try {
            URL fileUrl = new URL(url);
            conn = (HttpURLConnection) fileUrl.openConnection();
            conn.setConnectTimeout(5 * 1000);
            conn.setRequestMethod("GET");
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream is = conn.getInputStream();
                // decodeStream itself returns null when the bytes are not an image, and that null
                // passes straight through.
                bitmap = BitmapFactory.decodeStream(is);
                is.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        return bitmap;
    }

    public static Bitmap stringToBitmap(String string) {
        // 将字符串转换成Bitmap类型
        try {
            byte[] bitmapArray;

            // The payload is the part after the first comma. For "data:image/png;base64,XYZ",
            // split(",")[1] gives "XYZ". With no comma, the index throws, the exception is caught,
            // and null is returned.
            bitmapArray = Base64.decode(string.split(",")[1], Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


}
