package org.ox.a.http;

import java.util.Map;

/**
 * Requests to https addresses: the URL opens an HttpsURLConnection, checked with the platform's default trust
 */
class SslHttpClient {

    static HttpResponse getSecure(String url, int timeoutMs, Map<String, String> headers) {
        return HttpClient.send(url, null, false, timeoutMs, headers);
    }

    static HttpResponse postSecure(String url, byte[] body, int timeoutMs, Map<String, String> headers) {
        return HttpClient.send(url, body, true, timeoutMs, headers);
    }
}
