/*
 * Keeps the SDK's shared state in a lazily created singleton: the app id and key, the UI
 * LoginConfig, the login-result listener and a name-keyed map of ViewHolders. init fetches the
 * remote config on a new background thread and reports back on the main thread. It reports 0 when
 * a response arrived and 900100 when none did, whether the request threw or its callback never
 * ran. report forwards a result code to whichever ResultListener is set at that moment.
 */
package com.obnolio.loginmobileauth;

import android.content.Context;

import com.obnolio.loginmobileauth.View.LoginConfig;
import com.obnolio.loginmobileauth.model.ConfigHolder;
import com.obnolio.loginmobileauth.util.DeviceUtil;
import com.obnolio.loginmobileauth.util.HttpUtil;
import com.obnolio.loginmobileauth.util.LogUtil;
import com.obnolio.loginmobileauth.util.ParamsUtil;
import com.obnolio.loginmobileauth.util.ViewHolder;

import java.util.HashMap;

public class LoginManager {
    /** The SDK's config service (HTTPS); a setting, so it can point at another server. */
    public static String configUrl = "https://config.example/config4appid";

    private static LoginManager instance;
    private final HashMap<String, ViewHolder> viewHolders = new HashMap<>();
    private ConfigHolder configHolder;
    private LoginConfig config;
    private ResultListener resultListener;

    /**
     * synchronized, so two threads arriving first at the same time cannot create two instances.
     */
    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void init(Context context, final String appId, final String appKey, final InitListener callback) {
        configHolder = new ConfigHolder(appId, appKey);
        // The application context is captured instead of the one passed in, so the background
        // thread holds no Activity.
        final Context appContext = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A one-element array lets the anonymous callback store the response, because
                // captured locals must be effectively final. It stays null if postJson throws or
                // never calls onResponse.
                final String[] answer = new String[1];
                try {
                    String body = ParamsUtil.buildConfigRequest(appId, appKey, DeviceUtil.getIpAddress(appContext),
                            DeviceUtil.getDeviceId(appContext), DeviceUtil.getSimOperator(appContext), appContext.getPackageName());
                    HttpUtil.setupSsl();
                    HttpUtil.postJson(configUrl, body, new HttpUtil.ResponseCallback() {
                        @Override
                        public void onResponse(String response) {
                            answer[0] = response;
                        }
                    });
                } catch (Exception e) {
                    LogUtil.warn("LoginManager", "config request failed " + e);
                }
                DeviceUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only whether a response came is checked, not its content: any non-null
                        // string, even an error body, gives 0.
                        callback.onInit(answer[0] == null ? 900100 : 0);
                    }
                });
            }
        }).start();
    }

    public void setConfig(LoginConfig config) {
        this.config = config;
    }

    public LoginConfig getConfig() {
        // With no config set, a new default LoginConfig is built on each call, so changes to the
        // returned object are not kept.
        return config == null ? new LoginConfig.Builder().build() : config;
    }

    public void setResultListener(ResultListener resultListener) {
        this.resultListener = resultListener;
    }

    public void report(int code, String token, String operatorType) {
        LogUtil.info("LoginManager", "report code " + code + " operatorType " + operatorType);
        // With no listener set, the result is only logged and then dropped.
        if (resultListener != null) {
            resultListener.onResult(code, token, operatorType);
        }
    }

    public HashMap<String, ViewHolder> getViewHolders() {
        return viewHolders;
    }

    public void clear() {
        viewHolders.clear();
    }

    /** The result of {@link #init}: 0 when the SDK is ready. */
    public interface InitListener {
        void onInit(int code);
    }

    public interface ResultListener {
        void onResult(int code, String token, String operatorType);
    }
}
