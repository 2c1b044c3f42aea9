/*
 * Prepares the Unicom token client from credentials stored as JSON under "supplier_unicom_data".
 * LoginManager.initSupplier calls onEvent, which reloads the static credentials, sets the public
 * enabled flag, and starts TokenClient with ConfigManager timeouts and a logger that forwards to
 * the SDK's Logger. cancelTimeout clears the pending flag and removes resetTask from the handler
 * when one exists.
 */
package org.ox.login.unicom;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.authsdk.token.api.TokenClient;
import com.authsdk.token.api.TokenLogger;

import java.util.HashMap;

import org.json.JSONObject;
import org.ox.a.cache.ConfigManager;
import org.ox.sdk.util.JsonUtils;
import org.ox.event.EventListener;
import org.ox.sdk.Logger;

public class UnicomSupplier implements EventListener {

    private static UnicomSupplier instance;

    private UnicomSupplier() {
    }

    public synchronized static UnicomSupplier getInstance() {
        if (instance == null) {
            instance = new UnicomSupplier();
        }
        return instance;
    }

    /**
     * These credentials are static and overwritten on each onEvent. appKey is read, but only appId
     * and appSecret decide whether the supplier is enabled.
     */
    private static String appId;
    private static String appKey;
    private static String appSecret;
    private LogListener logger;
    private Context context;
    /**
     * Public and static; it ends up true only when the last onEvent found both appId and appSecret
     * non-empty.
     */
    public static Boolean enabled = false;
    private static HashMap<String, String> extras = new HashMap<>();

    private static Handler handler;


    /**
     * Cleared either by resetTask or directly by cancelTimeout.
     */
    private static boolean pending = false;

    private Runnable resetTask = new Runnable() {
        @Override
        public void run() {
            pending = false;
        }
    };

    /**
     * Synchronized so concurrent callers get one LogListener for this instance.
     */
    private synchronized TokenLogger getLogger() {
        if (logger == null) {
            logger = new LogListener();
        }
        return logger;
    }


    @Override
    public void onEvent(Context context, Object... args) {

        this.context = context;
        final JSONObject unicom = JsonUtils.toJsonObject(ConfigManager.getStoredValue("supplier_unicom_data"));

        // Reset before parsing, so missing, unparsable or incomplete stored data leaves it false.
        enabled = false;
        if (null != unicom) {
            appId = unicom.optString("supplier_app_id", null);
            appKey = unicom.optString("supplier_app_key", null);
            appSecret = unicom.optString("supplier_app_secret", null);

            if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appSecret)) {
                enabled = true;
            } else {
                // Returning here skips the TokenClient init entirely.
                return;
            }

            // The first two timeouts equal defaultTimeout and the third doubles it, so a default
            // of 3000 gives 3000, 3000 and 6000.
            TokenClient.getInstance(this.context).init(ConfigManager.defaultTimeout, ConfigManager.defaultTimeout, ConfigManager.defaultTimeout * 2, getLogger());

        }
    }

    public void cancelTimeout(String key) {
        // The handler is never created in this class, so guard against it being absent
        if (handler != null) {
            handler.removeCallbacks(resetTask);
        }
        pending = false;
    }

    /**
     * Adapts TokenClient's debug and error callbacks to the SDK's Logger.
     */
    private class LogListener implements TokenLogger {

        @Override
        public void debug(String tag, String message) {
            Logger.debugTagged(tag, message);
        }

        @Override
        public void error(String tag, String message, Throwable e) {
            Logger.error(tag, message, e);
        }

    }

}
