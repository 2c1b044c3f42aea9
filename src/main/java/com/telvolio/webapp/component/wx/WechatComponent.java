/*
 * Runs a WeChat OAuth login on a new thread. It exchanges the authorization code for an access
 * token and openid, then uses them to fetch the user profile, and stores the token, nickname and
 * avatar URL in AppGlobals. Callers get no callback and must read AppGlobals afterwards. Errors
 * are only logged.
 */
package com.telvolio.webapp.component.wx;

import android.app.Activity;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.telvolio.webapp.R;
import com.telvolio.webapp.state.AppGlobals;
import com.telvolio.webapp.utils.LogUtil;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 微信登录：用授权码换取令牌和用户信息
 */
public class WechatComponent {

    /** 打开小程序的页面回调函数 */
    public static String xcxCallback;

    /** 微信开放平台接口地址 */
    public static String apiBase = "https://api.weixin.qq.com";

    public static void handleLogin(final String code, final Activity activity) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JsonObject token = get(HttpUrl.get(apiBase + "/sns/oauth2/access_token").newBuilder()
                            .addQueryParameter("appid", activity.getString(R.string.wx_app_id))
                            .addQueryParameter("secret", activity.getString(R.string.wx_app_secret))
                            .addQueryParameter("code", code)
                            .addQueryParameter("grant_type", "authorization_code").build());
                    // If a field is missing, get returns null and getAsString throws a
                    // NullPointerException. The RuntimeException catch turns that into a log line.
                    String accessToken = token.get("access_token").getAsString();
                    JsonObject user = get(HttpUrl.get(apiBase + "/sns/userinfo").newBuilder()
                            .addQueryParameter("access_token", accessToken)
                            .addQueryParameter("openid", token.get("openid").getAsString()).build());
                    // Written only after both requests succeed. If nickname or headimgurl is
                    // missing, the token is already stored by the time the exception is logged.
                    AppGlobals.cachedToken = accessToken;
                    AppGlobals.cachedUserName = user.get("nickname").getAsString();
                    AppGlobals.cachedAvatarUrl = user.get("headimgurl").getAsString();
                } catch (IOException | RuntimeException e) {
                    LogUtil.log("微信登录失败: " + e);
                }
            }
        }).start();
    }

    private static JsonObject get(HttpUrl url) throws IOException {
        // Creates a new client for each call, and try-with-resources closes the response after the
        // body is read. A body that is not a JSON object makes Gson throw, and handleLogin logs
        // the error.
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            return new Gson().fromJson(response.body().string(), JsonObject.class);
        }
    }
}
