/*
 * Starts an OCR camera screen for a named document type and returns before any result arrives. The
 * switch maps the type to a content type plus a request code, and the request code is what later
 * identifies the recognition kind in the activity result. An unknown type shows a toast and stops
 * there. Otherwise the camera activity is launched by class name with the output file path, the
 * content type and the caller's callback string as extras.
 */
package com.telvolio.webapp.component.ai;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.telvolio.webapp.utils.DirUtils;
import com.telvolio.webapp.utils.MessageUtils;

public class BaiduAIComponent {

    public static void setAIdata(Activity activity, String type, String callback) {
        String contentType = "";
        int request_code = 0;
        // A null type throws NullPointerException at this switch, since Java switches on a String
        // call its hashCode.
        switch (type) {
            case "ACCURATE_BASIC":
                contentType = "general";
                request_code = 107;
                break;
            case "ID_CARD_FRONT":
                contentType = "IDCardFront";
                // ID_CARD_FRONT and ID_CARD_BACK share request code 102, so the request code alone
                // does not tell the two sides apart. Only the content-type extra differs.
                request_code = 102;
                break;
            case "ID_CARD_BACK":
                contentType = "IDCardBack";
                request_code = 102;
                break;
            case "BANK_CARD":
                contentType = "bankCard";
                request_code = 111;
                break;
            case "VEHICLE_LICENSE":
                // Several types share the "general" content type and are told apart only by their
                // request codes, 107 and 120 to 124.
                contentType = "general";
                request_code = 120;
                break;
            case "DRIVING_LICENSE":
                contentType = "general";
                request_code = 121;
                break;
            case "LICENSE_PLATE":
                contentType = "general";
                request_code = 122;
                break;
            case "BUSINESS_LICENSE":
                contentType = "general";
                request_code = 123;
                break;
            case "RECEIPT":
                contentType = "general";
                request_code = 124;
                break;
            default:
                break;
        }
        // contentType is empty only when the default branch ran, which means the type matched no
        // case.
        if (TextUtils.isEmpty(contentType)) {
            MessageUtils.showToast(activity, "请传入正确的识别类型");
            return;
        }
        try {
            // The class lookup confirms the camera activity is present before launching. If it is
            // missing, the exception is only printed and the user sees no message.
            Class.forName("com.baidu.ocr.ui.camera.CameraActivity");
            Intent intent = new Intent();
            intent.setClassName(activity, "com.baidu.ocr.ui.camera.CameraActivity");
            intent.putExtra("outputFilePath", DirUtils.getOutputFile(activity.getApplicationContext()).getAbsolutePath());
            intent.putExtra("contentType", contentType);
            intent.putExtra("callback", callback);
            activity.startActivityForResult(intent, request_code);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }
}
