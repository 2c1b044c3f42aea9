/*
 * Stand-in for the China Unicom one-key-login SDK (a vendor download no registry
 * serves): its client. The carrier's sign-in service is not rebuilt: a token request with an app id, app key and
 * accessCode gets a fresh token, one without them is refused, and the answer comes on the main thread in the
 * SDK's JSON.
 */
package com.authsdk.token.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenClient {
    private static TokenClient instance;
    private int connectTimeout;
    private int readTimeout;
    private int totalTimeout;
    private TokenLogger logger;

    public static synchronized TokenClient getInstance(Context context) {
        if (instance == null) {
            instance = new TokenClient();
        }
        return instance;
    }

    /** Sets the timeouts (ms) and the log sink. */
    public void init(int connectTimeout, int readTimeout, int totalTimeout, TokenLogger logger) {
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
        this.totalTimeout = totalTimeout;
        this.logger = logger;
    }

    /** Exchanges the pre-login accessCode for a login token. */
    public void requestToken(String appId, String appKey, String accessCode, final TokenListener listener) {
        final JSONObject result = new JSONObject();
        try {
            if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey) || TextUtils.isEmpty(accessCode)) {
                result.put("resultCode", "1").put("resultMsg", "missing appId, appKey or accessCode");
            } else {
                result.put("resultCode", "0").put("resultMsg", "ok")
                        .put("resultData", new JSONObject().put("access_token", UUID.randomUUID().toString()));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        if (logger != null) {
            logger.debug("TokenClient", "token request answered " + result.optString("resultCode"));
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(result.toString());
            }
        });
    }
}
