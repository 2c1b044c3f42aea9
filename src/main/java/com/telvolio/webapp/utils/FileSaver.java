/*
 * Saves the content of a URL into a directory, either by decoding a base64 data: URL or by
 * downloading over HTTP(S). saveFile runs download on a new thread and only prints an IOException,
 * so its caller learns nothing of the outcome.
 */
package com.telvolio.webapp.utils;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileSaver {

    /**
     * 在后台把网址（http(s) 或 data:...;base64）的内容存进目录
     */
    public static void saveFile(final String dirPath, final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    download(url, new File(dirPath));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 把网址的内容存进目录，返回存好的文件
     */
    public static File download(String url, File dir) throws IOException {
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("can't create " + dir);
        }
        // Example: "data:image/png;base64,…" gives mime "image/png", read from index 5 up to the
        // ';'. MimeTypeMap turns that into extension "png", and the decoded text after the comma
        // is written to file_<millis>.png. For an unknown type, the extension falls back to the
        // text after '/'.
        if (url.startsWith("data:")) {
            int comma = url.indexOf(',');
            String mime = url.substring(5, url.indexOf(';') > 0 ? url.indexOf(';') : comma);
            String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mime);
            if (extension == null) {
                extension = mime.substring(mime.indexOf('/') + 1);
            }
            File file = new File(dir, "file_" + System.currentTimeMillis() + "." + extension);
            try (OutputStream out = new FileOutputStream(file)) {
                out.write(Base64.decode(url.substring(comma + 1), Base64.DEFAULT));
            }
            return file;
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15 * 1000);
        String name = Uri.parse(url).getLastPathSegment();
        File file = new File(dir, TextUtils.isEmpty(name) ? "download" : new File(name).getName());
        try {
            // Any status other than 200, even another 2xx code, throws before the file is created.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                // Copies in 8 KB chunks until read returns -1 at end of stream.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
            return file;
        } finally {
            // Runs on success and failure alike, releasing the connection.
            connection.disconnect();
        }
    }
}
