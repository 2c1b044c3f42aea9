/*
 * Sends a photo file to an OCR SDK under a recognition kind and hands the JSON reply back through
 * ResultCallback on the main thread. Each public method only picks the kind string and calls
 * recognize. Failures are turned into JSON as well, so callers parse one format either way.
 */
package com.telvolio.webapp.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.ocr.sdk.OCR;
import com.google.gson.Gson;

import java.io.File;
import java.util.Collections;

/**
 * 百度文字识别：把照片交给识别服务，在主线程回调识别结果（JSON）
 */
public class MediaScanService {

    public interface ResultCallback {
        void onResult(String json);
    }

    /**
     * The kind is built from the side, so a side of "front" asks for "id_card_front".
     */
    public static void recognizeIdCard(Context context, String side, String filePath, ResultCallback callback) {
        recognize(context, "id_card_" + side, filePath, callback);
    }

    public static void recognizeDocument(Context context, String filePath, ResultCallback callback) {
        recognize(context, "accurate_basic", filePath, callback);
    }

    public static void recognizeBankCard(Context context, String filePath, ResultCallback callback) {
        recognize(context, "bank_card", filePath, callback);
    }

    public static void recognizeVehicleLicense(Context context, String filePath, ResultCallback callback) {
        recognize(context, "vehicle_license", filePath, callback);
    }

    public static void recognizeDrivingLicense(Context context, String filePath, ResultCallback callback) {
        recognize(context, "driving_license", filePath, callback);
    }

    public static void recognizeLicensePlate(Context context, String filePath, ResultCallback callback) {
        recognize(context, "license_plate", filePath, callback);
    }

    public static void recognizeBusinessLicense(Context context, String filePath, ResultCallback callback) {
        recognize(context, "business_license", filePath, callback);
    }

    public static void recognizeReceipt(Context context, String filePath, ResultCallback callback) {
        recognize(context, "receipt", filePath, callback);
    }

    private static void recognize(Context context, String kind, String filePath, final ResultCallback callback) {
        // The Handler is bound to the main looper, so callback.onResult runs on the UI thread
        // whichever thread the SDK's listener is called from.
        final Handler main = new Handler(Looper.getMainLooper());
        OCR.getInstance(context).recognize(kind, new File(filePath), new OCR.OnResultListener() {
            @Override
            public void onResult(final String json) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(json);
                    }
                });
            }

            @Override
            public void onError(String message) {
                // The error message is wrapped as {"error_msg": message} and routed through
                // onResult, so errors also reach the callback on the main thread as JSON.
                onResult(new Gson().toJson(Collections.singletonMap("error_msg", message)));
            }
        });
    }
}
