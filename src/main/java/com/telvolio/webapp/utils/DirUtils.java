/*
 * Names one fixed photo file in app-private storage, shared by camera and recognition.
 */
package com.telvolio.webapp.utils;

import android.content.Context;

import java.io.File;

public class DirUtils {

    /**
     * 识别用的照片：相机写入，识别时读取
     */
    public static File getOutputFile(Context context) {
        return new File(context.getFilesDir(), "pic.jpg");
    }
}
