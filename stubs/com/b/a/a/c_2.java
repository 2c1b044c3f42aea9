/*
 * Stand-in for the China Unicom one-key-login SDK (obfuscated package com.b.a.a, a vendor download no registry
 * serves): its client. The carrier's sign-in service is not rebuilt: a token request with an app id, app key and
 * accessCode gets a fresh token, one without them is refused, and the answer comes on the main thread in the
 * SDK's JSON.
 */
package com.b.a.a;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class c_2 {
    private static c_2 instance;
    private int connectTimeout;
    private int readTimeout;
    private int totalTimeout;
    private b_2 logger;

    public static synchronized c_2 a(Context context) {
        if (instance == null) {
            instance = new c_2();
        }
        return instance;
    }

    /** Sets the timeouts (ms) and the log sink. */
    public void a(int connectTimeout, int readTimeout, int totalTimeout, b_2 logger) {
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
        this.totalTimeout = totalTimeout;
        this.logger = logger;
    }

    /** Exchanges the pre-login accessCode for a login token. */
    public void a(String appId, String appKey, String accessCode, final a_2 listener) {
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
            logger.a("c_2", "token request answered " + result.optString("resultCode"));
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.a(result.toString());
            }
        });
    }
}
