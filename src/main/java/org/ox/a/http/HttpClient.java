/*
 * Sends GET and POST requests through HttpURLConnection and gathers each answer into an
 * HttpResponse. get and postBytes are thin wrappers over send. postMultipartUtf8 builds a whole
 * multipart/form-data body in memory, sends it through postBytes and returns only the response
 * body. send fills the response in steps: request headers first, then the code, response headers
 * and body. If a call fails partway, whatever was already set stays, the body stays empty and the
 * exception is stored.
 */
package org.ox.a.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.braretro.StringUtils;

/**
 * Requests over HttpURLConnection
 */
class HttpClient {

    /**
     * With post false and no body, send opens no output stream, so the connection keeps its
     * default GET method.
     */
    static HttpResponse get(String url, int timeoutMs, Map<String, String> headers) {
        return send(url, null, false, timeoutMs, headers);
    }

    /**
     * A null body still sends a POST, just with an empty request body.
     */
    static HttpResponse postBytes(String url, byte[] body, int timeoutMs, Map<String, String> headers) {
        return send(url, body, true, timeoutMs, headers);
    }

    // multipart/form-data in UTF-8: a text part per field, a file part per file name (files: field name -> file name -> bytes)
    static String postMultipartUtf8(String url, Map<String, String> headers, Map<String, Object> fields, Map<String, Map<String, byte[]>> files, int timeoutMs) {
        // The boundary is "----ox" plus the current clock in milliseconds; field values and file
        // bytes are written exactly as given.
        String boundary = "----ox" + System.currentTimeMillis();
        ByteArrayOutputStream form = new ByteArrayOutputStream();
        // Each field becomes a text part: boundary line, Content-Disposition with the name, a
        // blank line, then the value's toString and CRLF. String concatenation turns a null value
        // into the text "null".
        for (Map.Entry<String, Object> field : fields.entrySet()) {
            write(form, StringUtils.getBytes("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field.getKey() + "\"\r\n\r\n" + field.getValue() + "\r\n", "utf-8"));
        }
        // File parts follow all text parts, one part per (field name, file name) pair, so one
        // field can carry several files.
        for (Map.Entry<String, Map<String, byte[]>> part : files.entrySet()) {
            for (Map.Entry<String, byte[]> file : part.getValue().entrySet()) {
                write(form, StringUtils.getBytes("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + part.getKey() + "\"; filename=\"" + file.getKey()
                        + "\"\r\nContent-Type: application/octet-stream\r\n\r\n", "utf-8"));
                // The file bytes go in raw; the CRLF after them ends the part before the next
                // boundary.
                write(form, file.getValue());
                write(form, StringUtils.getBytes("\r\n", "utf-8"));
            }
        }
        write(form, StringUtils.getBytes("--" + boundary + "--\r\n", "utf-8"));
        // Copying the caller's headers keeps their map unchanged and replaces any Content-Type
        // they passed; a null map makes this HashMap constructor throw.
        Map<String, String> formHeaders = new HashMap<>(headers);
        formHeaders.put("Content-Type", "multipart/form-data; boundary=" + boundary);
        return postBytes(url, form.toByteArray(), timeoutMs, formHeaders).getBody();
    }

    /**
     * ByteArrayOutputStream.write(byte[], int, int) declares no IOException, so the loops above
     * need no try blocks.
     */
    private static void write(ByteArrayOutputStream out, byte[] bytes) {
        out.write(bytes, 0, bytes.length);
    }

    // On an I/O error the response has code 0 and an empty body
    static HttpResponse send(String url, byte[] body, boolean post, int timeoutMs, Map<String, String> headers) {
        HttpResponse response = new HttpResponse();
        // Setting an empty body first means a failed request still returns a non-null raw body.
        response.setRawBody(new byte[0]);
        response.setRequestHeaders(headers);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // The same timeout covers connecting and each read; for HttpURLConnection, 0 means
            // wait without limit.
            connection.setConnectTimeout(timeoutMs);
            connection.setReadTimeout(timeoutMs);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (post) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                // getOutputStream connects, so the method and all request properties must be set
                // before this line.
                OutputStream out = connection.getOutputStream();
                if (body != null) {
                    out.write(body);
                }
                out.close();
            }
            response.setResponseCode(connection.getResponseCode());
            Map<String, String> responseHeaders = new HashMap<>();
            // Only the first value of each header is kept. The status line comes under a null key,
            // which HashMap accepts.
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                responseHeaders.put(header.getKey(), header.getValue().get(0));
            }
            response.setResponseHeaders(responseHeaders);
            // Codes of 400 and up are read from the error stream, which can be null when no body
            // came; both the loop and the close check for that.
            InputStream in = connection.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int read; in != null && (read = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, read);
            }
            if (in != null) {
                in.close();
            }
            // The body replaces the empty array only once the whole stream has been read.
            response.setRawBody(bytes.toByteArray());
        } catch (IOException e) {
            // Every IOException is stored, not thrown, including a malformed URL
            // (MalformedURLException) and timeouts (SocketTimeoutException).
            response.setException(e);
        }
        return response;
    }
}
