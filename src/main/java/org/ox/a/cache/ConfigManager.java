package org.ox.a.cache;

import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.obnolio.loginmobileauth.util.DeviceUtil;

import java.util.Iterator;
import java.util.Map;

import org.braretro.StringUtils;
import org.braretro.ThrottleManager;
import org.json.JSONObject;
import org.ox.cache.DataCache;
import org.ox.cache.InitTask;
import org.ox.event.AuthLoginPage;
import org.ox.logging.LogManager;
import org.ox.model.DataModel;
import org.ox.model.SdkRequest;
import org.ox.sdk.Logger;
import org.ox.sdk.SdkConfig;
import org.ox.storage.SharedPreferencesStorage;
import org.ox.view.DataListener;

/**
 * The SDK's hub: its start, stored values, API paths and the delivery of results to the app.
 */
public class ConfigManager {

    public static int defaultTimeout = 5000;

    private static ConfigManager instance;
    private static JSONObject apiPaths = new JSONObject();
    private static final ThrottleManager logTimer = new ThrottleManager();

    private Context context;
    private DataListener callback;
    private final DataCache store = new DataCache();

    private ConfigManager() {
    }

    public static synchronized ConfigManager getInstance() {
        if (instance == null) {
            instance = new ConfigManager();
        }
        return instance;
    }

    /**
     * Starts the SDK: keeps the app and its listener, takes over the carrier login pages and initialises.
     * @param request params {"app_id", "app_secret"}; the result comes to the listener with action "init_sdk"
     */
    public void init(Context context, SdkRequest request, DataListener listener) {
        // Kept as the application context so the singleton never holds an Activity. The static
        // helpers below need init to have run first.
        this.context = context.getApplicationContext();
        this.callback = listener;
        // A context whose application context is not an Application throws ClassCastException
        // here.
        Application application = (Application) this.context;
        // Unregistering first keeps a repeated init from registering the same callbacks twice.
        application.unregisterActivityLifecycleCallbacks(AuthLoginPage.getInstance());
        application.registerActivityLifecycleCallbacks(AuthLoginPage.getInstance());
        application.unregisterComponentCallbacks(AuthLoginPage.getInstance());
        application.registerComponentCallbacks(AuthLoginPage.getInstance());
        store.putObject("app_init_params", request);
        InitTask task = new InitTask();
        task.setParams(request);
        task.setCallback(listener);
        task.start();
    }

    public Context getContext() {
        return context;
    }

    public DataListener getCallback() {
        return callback;
    }

    public DataCache getStore() {
        return store;
    }

    public TelephonyManager getTelephonyManager() {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    // A stored value as text, null when absent
    public static Object getStoredValue(String key) {
        String value = new SharedPreferencesStorage(getInstance().context).get(key, null);
        // Empty and missing both read as null, which is how the "" written by removeStoredValue
        // counts as removed.
        return StringUtils.isEmpty(value) ? null : value;
    }

    public static void putStoredValue(String key, Object value) {
        // String.valueOf turns null into the text "null", which reads back as a non-null value.
        new SharedPreferencesStorage(getInstance().context).put(key, String.valueOf(value));
    }

    public static void removeStoredValue(String key) {
        new SharedPreferencesStorage(getInstance().context).put(key, "");
    }

    // The API paths: the embedded defaults with the given paths laid over them, kept as "config_api_map"
    public static void loadConfig(JSONObject paths) {
        try {
            // The embedded defaults come first, and each key in paths then replaces the default of
            // the same name.
            JSONObject map = new JSONObject(new String(Base64.decode(SdkConfig.getEmbeddedData(), Base64.DEFAULT), "UTF-8"));
            if (paths != null) {
                for (Iterator<String> keys = paths.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    map.put(key, paths.get(key));
                }
            }
            // An error before this line leaves the previous map in place.
            apiPaths = map;
            putStoredValue("config_api_map", map);
        } catch (Exception e) {
            Logger.recordError("ConfigManager", "loadConfig error", e);
        }
    }

    public static String getApiUrl(String key) {
        // Unknown keys give "", as does every key before loadConfig has run.
        return apiPaths.optString(key);
    }

    // The caller's identity, sent with every API request
    public static void fillCommonParams(Map<String, Object> params) {
        Context context = getInstance().context;
        // Missing stored values are sent as "". The token is stored as "appToken" but sent as
        // "app_token".
        params.put("app_id", stored("app_id"));
        params.put("uid", stored("uid"));
        params.put("app_token", stored("appToken"));
        params.put("os_type", "a");
        params.put("version", "2.1.5");
        params.put("bundle_id", context.getPackageName());
        params.put("device_info", StringUtils.defaultIfEmpty(DeviceUtil.getDeviceId(context), ""));
    }

    private static String stored(String key) {
        Object value = getStoredValue(key);
        return value == null ? "" : value.toString();
    }

    // The SDK keeps no carrier pre-login (phone script) state of its own, so there is nothing to drop
    public static void clearPhoneScript() {
    }

    // Fetches the remote log command now, then every ten minutes
    public void startDebugLogging() {
        // 10 * 60 * 1000 = 600000 ms.
        logTimer.add(LogManager.getInstance(context), "ox_log", null, 10 * 60 * 1000);
        logTimer.start();
    }

    // Hands the result stored under the key to the app's listener
    public void notifyCallbackResult(String key) {
        DataModel model = new DataModel();
        model.setAction(key);
        model.setResult(String.valueOf(store.getJsonObject(key)));
        model.setRequest(store.getRequest(key));
        // The stored result and request are dropped before the listener is called, even when there
        // is no listener.
        store.removeJsonObject(key);
        store.removeRequest(key);
        if (callback != null) {
            callback.onDataChanged(model);
        }
    }

    // The server no longer knows this app's token: the app has to init again
    public void restoreInit() {
        // Blanking both keys makes getStoredValue return null for them.
        removeStoredValue("isInited");
        removeStoredValue("appToken");
    }
}
