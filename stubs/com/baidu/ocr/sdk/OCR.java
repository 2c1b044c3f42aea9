/*
 * Stand-in for the Baidu OCR SDK's com.baidu.ocr.sdk.OCR (a cloud service, not served). Off the calling thread
 * it answers a plain JSON naming the kind of recognition, the image file and its size, or an error when the
 * file can't be read.
 */
package com.baidu.ocr.sdk;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

public class OCR {

    private static final OCR instance = new OCR();

    public static OCR getInstance(Context context) {
        return instance;
    }

    public void recognize(final String kind, final File image, final OnResultListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!image.isFile()) {
                    listener.onError("image not found: " + image.getPath());
                    return;
                }
                try {
                    listener.onResult(new JSONObject().put("kind", kind).put("file", image.getPath())
                            .put("size", image.length()).toString());
                } catch (JSONException e) {
                    listener.onError(e.getMessage());
                }
            }
        }).start();
    }

    public interface OnResultListener {
        void onResult(String json);

        void onError(String message);
    }
}
