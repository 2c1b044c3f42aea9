/*
 * Sends JSON over HTTPS with HttpsURLConnection. setupSsl installs a process-wide default socket
 * factory built on SystemTrustManager and a hostname verifier that defers to the previous default;
 * connections opened afterwards pick these up, so it must run before the first request it should
 * cover. postJson opens the URL, posts through doPost and hands the body text, or null on failure,
 * to the callback.
 */
package com.obnolio.loginmobileauth.util;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;

import org.json.JSONException;

public class HttpUtil {
    public static void setupSsl() throws NoSuchAlgorithmException, KeyManagementException {
        // The previous default is captured first, because after the setter at the end a fresh
        // lookup inside verify would return this wrapper and call itself.
        final HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
        HostnameVerifier hostnameVerifier = new HostnameVerifier() {
            public boolean verify(String hostname, SSLSession session) {
                return defaultVerifier.verify(hostname, session);
            }
        };
        TrustManager[] trustManagers = new TrustManager[]{new SystemTrustManager()};
        SSLContext sc = SSLContext.getInstance("SSL");
        // A timeout of 0 means cached server sessions do not expire by time.
        sc.getServerSessionContext().setSessionTimeout(0);
        sc.init(null, trustManagers, null);
        HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        HttpsURLConnection.setDefaultHostnameVerifier(hostnameVerifier);
    }

    public static void postJson(String urlStr, String param, HttpUtil.ResponseCallback callback) throws IOException, JSONException {
        URL url = new URL(urlStr);
        callback.onResponse(doPost(url, param));
    }

    /**
     * Returns the UTF-8 response body only for HTTP 200; any other status, logged as a warning, or
     * an IOException yields null, and the stream and connection are released in finally either
     * way.
     */
    public static String doPost(URL url, String requestBody) {
        HttpsURLConnection conn = null;
        String result = null;
        InputStream in = null;

        try {
            conn = (HttpsURLConnection)url.openConnection();
            // Connect and read each give up after 10 seconds.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.connect();
            // A null or empty body sends nothing.
            if(!TextUtils.isEmpty(requestBody)) {
                OutputStream outstr = conn.getOutputStream();
                outstr.write(requestBody.getBytes("UTF-8"));
                outstr.flush();
                outstr.close();
            }

            int responseCode = conn.getResponseCode();
            if(responseCode == HttpURLConnection.HTTP_OK) {
                in = conn.getInputStream();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                if(in != null) {
                    byte[] buf = new byte[1024];

                    int len;
                    // Bytes are gathered in full before decoding so multi-byte UTF-8 characters
                    // split across 1024-byte reads come out intact.
                    while((len = in.read(buf)) != -1) {
                        baos.write(buf, 0, len);
                    }

                    result = baos.toString("UTF-8");
                }
            } else {
                LogUtil.warn("HttpsUtils", "https failed code " + responseCode);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if(in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if(conn != null) {
                conn.disconnect();
            }
        }

        return result;
    }

    public interface ResponseCallback {
        void onResponse(String response) throws JSONException;
    }
}
