/*
 * Sends GET, byte-body POST and multipart form requests, choosing SslHttpClient or HttpClient by
 * the URL's first five characters. String bodies are encoded and passed to the byte-body path,
 * which, like GET, replaces a non-positive timeout before it dispatches.
 */
package org.ox.a.http;

import java.util.Map;

import org.braretro.StringUtils;

/**
 * HTTP 请求工具
 */
public class HttpRequests {


    /**
     * GET 请求
     * @param urlString
     * @param timeout 小于等于0时使用30秒
     */
    public static HttpResponse request(String urlString, int timeout, Map<String, String> headers) {
        // An empty URL returns null before any client is called.
        if (StringUtils.isEmpty(urlString)) {
            return null;
        }
        // Any value of 0 or less, e.g. -1, becomes 30000.
        if (timeout <= 0) {
            timeout = 1000 * 30;
        }

        HttpResponse response = new HttpResponse();
        if (isHttps(urlString)) {
            return SslHttpClient.getSecure(urlString, timeout, headers);
        } else {
            return HttpClient.get(urlString, timeout, headers);
        }
    }

    /**
     * POST字符窜 请求
     * @param urlString
     * @param body
     * @param timeout
     */
    public static HttpResponse requestWithBodyString(String urlString, String body, int timeout, Map<String, String> headers) {
        byte[] postData = null;
        // An empty body leaves postData null, so the byte path gets no body data.
        if (!StringUtils.isEmpty(body)) {
            postData = StringUtils.getBytes(body, "utf-8");
        }
        return requestWithBodyBytes(urlString, postData, timeout, headers);
    }

    /**
     * POST byte[] 请求
     * @param urlString
     * @param body
     * @param timeout 小于等于0时使用30秒
     */
    public static HttpResponse requestWithBodyBytes(String urlString, byte[] body, int timeout, Map<String, String> headers) {
        HttpResponse response = new HttpResponse();
        // Unlike request, an empty URL here yields a new HttpResponse with default fields, not
        // null.
        if (StringUtils.isEmpty(urlString)) {
            return response;
        }
        if (timeout <= 0) {
            timeout = 1000 * 30;
        }

        if (isHttps(urlString)) {
            return SslHttpClient.postSecure(urlString, body, timeout, headers);
        } else {
            return HttpClient.postBytes(urlString, body, timeout, headers);
        }


    }

    /**
     * 处理 http 表单请求
     * @param url
     * @param requestHeaders
     * @param postParams 参数
     * @param postFiles 文件（二进制数据）
     */
    public static String requestForm(String url, Map<String, String> requestHeaders, Map<String, Object> postParams, Map<String, Map<String, byte[]>> postFiles, int timeOut) {
        // No URL check or timeout default is applied here; the form always goes through HttpClient
        // and comes back as a String.
        return HttpClient.postMultipartUtf8(url, requestHeaders, postParams, postFiles, timeOut);
    }

    public static boolean isHttps(String urlString) {
        if (urlString.length() < 5) {
            return false;
        }
        String urlHeader = urlString.substring(0, 5);
        if (urlHeader.toUpperCase().equals("HTTPS")) {
            return true;
        }
        return false;
    }

}
