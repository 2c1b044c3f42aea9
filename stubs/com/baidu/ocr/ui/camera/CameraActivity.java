/*
 * Stand-in for the Baidu OCR UI's com.baidu.ocr.ui.camera.CameraActivity (not served). There is no camera: it
 * answers at once with the output file it was given, the content type and the page's callback.
 */
package com.baidu.ocr.ui.camera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class CameraActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        Intent result = new Intent();
        result.putExtra("outputFilePath", request.getStringExtra("outputFilePath"));
        result.putExtra("contentType", request.getStringExtra("contentType"));
        result.putExtra("callback", request.getStringExtra("callback"));
        setResult(RESULT_OK, result);
        finish();
    }
}
