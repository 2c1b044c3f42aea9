/*
 * Starts a third-party login SDK with an app id and key read from the stored "supplierData" JSON,
 * then gives that SDK a fixed page style. LoginManager.initSupplier reaches it through the
 * singleton's onEvent for the "Zw_Onekey_Total" channel.
 */
package org.ox.login.total;

import android.content.Context;

import org.json.JSONObject;
import org.ox.a.cache.ConfigManager;
import org.ox.sdk.util.JsonUtils;
import org.ox.event.EventListener;
import org.ox.sdk.Logger;

public class TotalSupplier implements EventListener {

    private static TotalSupplier instance;

    private TotalSupplier() {
    }

    public synchronized static TotalSupplier getInstance() {
        if (instance == null) {
            instance = new TotalSupplier();
        }
        return instance;
    }

    /**
     * Static, so it is shared. Each onEvent resets it to false, and only an init callback
     * reporting code 0 sets it to true.
     */
    private static boolean initSuccess;

    private static boolean busy;

    private Runnable resetTask = new Runnable() {
        @Override
        public void run() {
            busy = false;
        }
    };

    @Override
    public void onEvent(Context context, Object... args) {

        // If nothing is stored or the value is not JSON, the SDK init is skipped but the page
        // style is still applied.
        final JSONObject jsonData = JsonUtils.toJsonObject(ConfigManager.getStoredValue("supplierData"));
        com.obnolio.loginmobileauth.View.LoginConfig.Builder builder;
        initSuccess = false;
        if (null != jsonData) {
            // Missing credentials are passed to init as null.
            String appId = jsonData.optString("supplier_app_id", null);
            String appKey = jsonData.optString("supplier_app_key", null);
            com.obnolio.loginmobileauth.LoginManager.getInstance().init(context, appId, appKey, new com.obnolio.loginmobileauth.LoginManager.InitListener() {
                @Override
                public void onInit(int code) {
                    Logger.logOx("login sdk init code:" + code);
                    if (code == 0) {
                        initSuccess = true;
                    }
                }
            });
        }
        // Applied on every call, whether or not init ran or succeeded.
        builder = new com.obnolio.loginmobileauth.View.LoginConfig.Builder()
                .setDarkStatusBar(true)
                .setTitleBarTransparent(true);
        com.obnolio.loginmobileauth.LoginManager.getInstance().setConfig(builder.build());

    }
}
