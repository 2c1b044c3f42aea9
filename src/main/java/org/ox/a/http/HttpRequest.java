/*
 * Builds one request with chained setters and sends it through HttpRequests, either on the calling
 * thread or from an AsyncTask that reports to a ResponseCallback. The setters share the URL, body,
 * post flag and header map, so later calls override earlier ones. The last set...Url call picks
 * the method, and the last body setter picks the body and its Content-Type. execute goes through
 * sendRequest, so both paths send the same request.
 */
package org.ox.a.http;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.braretro.AsyncTask;
import org.braretro.CompletionListener;
import org.ox.sdk.util.JsonUtils;
import org.ox.sdk.util.crypto.AesCrypto;

/**
 * One GET or POST to the SDK's backend, sent now (sendRequest) or in the background (execute)
 */
public class HttpRequest {

    private String url;
    private String body;
    private boolean post;
    /**
     * Only the body setters write to this map; HttpRequests gets it as is.
     */
    private Map<String, String> headers = new HashMap<>();

    public HttpRequest setGetUrl(String url) {
        this.url = url;
        this.post = false;
        return this;
    }

    public HttpRequest setPostUrl(String url) {
        this.url = url;
        this.post = true;
        return this;
    }

    public HttpRequest setJsonBody(String json) {
        this.body = json;
        headers.put("Content-Type", "application/json; charset=utf-8");
        return this;
    }

    // The body is the AES ciphertext (Base64 text) of the JSON
    public HttpRequest setEncryptedParams(String json) {
        // Replaces a JSON body set earlier, and the header switches from application/json to
        // text/plain.
        this.body = AesCrypto.encrypt(json);
        headers.put("Content-Type", "text/plain; charset=utf-8");
        return this;
    }

    // Never null: no URL gives an empty response (code 0)
    public HttpResponse sendRequest() {
        // The post flag from the last set...Url call picks the call; both calls pass a timeout of
        // 0.
        HttpResponse response = post ? HttpRequests.requestWithBodyString(url, body, 0, headers) : HttpRequests.request(url, 0, headers);
        // Replaces a null from HttpRequests, so callers can read the code without a null check.
        return response == null ? new HttpResponse() : response;
    }

    public void execute(final ResponseCallback callback) {
        new AsyncTask(new CompletionListener() {
            @Override
            public void onComplete(Object arg) {
                HttpResponse response = sendRequest();
                // Only 200 counts as success. Any other code, such as 201 or the 0 of a failed
                // send, goes to onError with the fixed code 10110.
                if (response.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    callback.onSuccess(response);
                } else {
                    callback.onError("10110", "Network request error.");
                }
            }
        }, null).start();
    }

    /**
     * Also false for null text and for a JSON array, since JsonUtils returns null for both.
     */
    public static boolean isValidJson(String text) {
        return JsonUtils.toJsonObject(text) != null;
    }
}
