/*
 * Opens a local file in whichever app handles its MIME type.
 */
package com.telvolio.webapp.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;

public class FileOpener {

    /**
     * 用能打开这种类型的应用打开文件
     */
    public static void openFile(Context context, File file) {
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                MessageUtils.getFileExtension(file.getName()).toLowerCase());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), type == null ? "*/*" : type);
        // NEW_TASK lets a non-Activity context start the viewer, and the grant lets it read the
        // file Uri.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}
