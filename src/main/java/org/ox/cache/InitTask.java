/*
 * Runs SDK initialisation once the base AsyncTask completes. It first resolves the server
 * addresses into SdkConfig, from storage or the network, and loads the path config. It then posts
 * an init request built from the app_id and app_secret found in the SdkRequest params. On success
 * it stores the returned token, time offset and supplier data, fetches a second supplier config
 * and starts debug logging. After the init response is handled, it refreshes the address list and
 * the face and status config. setParams must be called before completion, because runInit and
 * deliverResult read initParams.
 */
package org.ox.cache;

import android.content.Context;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import com.obnolio.loginmobileauth.util.DeviceUtil;
import com.obnolio.loginmobileauth.util.ParamsUtil;

import org.braretro.AsyncTask;
import org.braretro.IdUtils;
import org.braretro.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.ox.model.DataModel;
import org.ox.model.SdkRequest;
import org.ox.sdk.Logger;
import org.ox.sdk.SdkConfig;
import org.ox.a.cache.ConfigManager;
import org.ox.event.LoginManager;
import org.ox.a.http.HttpRequest;
import org.ox.a.http.HttpResponse;
import org.ox.sdk.util.JsonUtils;
import org.ox.sdk.util.PackageInfo;
import org.ox.sdk.util.PhoneInfo;
import org.ox.sdk.util.crypto.AesCrypto;
import org.ox.view.DataListener;

public class InitTask extends AsyncTask {
    /**
     * Optional listener. When it is null, deliverResult falls back to the callback held by
     * ConfigManager.
     */
    private DataListener callback;
    /**
     * Its params are a JSON string that must hold app_id and app_secret. Its extra is echoed back
     * unchanged in the delivered result.
     */
    private SdkRequest initParams;

    public InitTask() {
    }

    public void setCallback(DataListener callback) {
        this.callback = callback;
    }

    public void setParams(SdkRequest params) {
        this.initParams = params;
    }

    @Override
    public void onComplete(Object result) {
        this.fetchServerAndPhoneConfig();
    }

    private void fetchServerAndPhoneConfig() {
        boolean serverListLoaded = this.fetchServerListAndConfig();
        // The platform config is only loaded once the server addresses are known.
        if (!serverListLoaded || !this.loadPlatformConfig()) {
            // loadPlatformConfig returns true in every case, so this branch is reached only when
            // no server address list could be resolved.
            this.deliverResult("10110", "Network request error.");
        } else {
            this.runInit();
        }

    }

    private boolean fetchServerListAndConfig() {
        Object serverList = ConfigManager.getStoredValue("server_address_list");
        // The network fallback returns the address JSON as a string, which takes the String branch
        // below and sets the same SdkConfig fields again.
        if (serverList == null) {
            serverList = this.requestFetchServerAddressList();
        }

        if (serverList == null) {
            return false;
        } else {
            try {
                // The stored value is accepted either as a Map or as a JSON string. Any other type
                // leaves SdkConfig unchanged yet still returns true.
                if (serverList instanceof Map) {
                    SdkConfig.baseUrl = (String)((Map)serverList).get("svc_verification");
                    SdkConfig.reportBaseUrl = (String)((Map)serverList).get("svc_report");
                } else if (serverList instanceof String) {
                    JSONObject addresses = JsonUtils.toJsonObject(serverList);
                    if (addresses == null) {
                        return false;
                    }

                    SdkConfig.baseUrl = addresses.optString("svc_verification");
                    SdkConfig.reportBaseUrl = addresses.optString("svc_report");
                }

                return true;
            } catch (Exception e) {
                return false;
            }
        }
    }

    /**
     * Issues a GET to serverListUrl. It succeeds only on HTTP 200 with code "00000": it then sets
     * both base URLs, stores the addresses under server_address_list and returns them as a string.
     * Every other outcome, including exceptions, returns null.
     */
    private String requestFetchServerAddressList() {
        try {
            String url = SdkConfig.serverListUrl;
            HttpRequest request = new HttpRequest();
            request.setGetUrl(url);
            HttpResponse response = request.sendRequest();
            if (response.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }

            String body = response.getBody();
            JSONObject result = JsonUtils.toJsonObject(body);
            if (result != null) {
                String code = result.optString("code");
                // getJSONObject throws when the key is absent. That exception is caught below, so
                // a body without addresses also yields null.
                JSONObject addresses = result.getJSONObject("server_address_list");
                if ("00000".equals(code)) {
                    SdkConfig.baseUrl = addresses.optString("svc_verification");
                    SdkConfig.reportBaseUrl = addresses.optString("svc_report");
                    ConfigManager.putStoredValue("server_address_list", addresses);
                    return addresses.toString();
                }
            }
        } catch (Exception e) {
            Logger.recordError("InitThread", "ServerInfo result Exception", e);
        }

        return null;
    }

    /**
     * Feeds the stored config_api_map to ConfigManager when present, otherwise loads the config
     * with null.
     */
    private boolean loadPlatformConfig() {
        Object apiMap = ConfigManager.getStoredValue("config_api_map");
        if (apiMap == null) {
            ConfigManager.loadConfig(null);
        } else {
            ConfigManager.loadConfig(JsonUtils.toJsonObject(apiMap));
        }

        return true;
    }

    /**
     * sendRequest runs outside the try, so its exceptions propagate to runInit. Only parsing and
     * storing the response are guarded.
     */
    private void fetchFaceConfig() {
        String url = SdkConfig.withBaseUrl(SdkConfig.fetchConfigPath);
        HttpRequest request = new HttpRequest();
        request.setGetUrl(url);
        HttpResponse response = request.sendRequest();

        try {
            if (response.getResponseCode() == HttpURLConnection.HTTP_OK) {
                JSONObject config = JsonUtils.toJsonObject(response.getBody());
                if (config != null) {
                    JSONObject faceConfig = config.optJSONObject("face");
                    if (faceConfig != null) {
                        // Each limit falls back to its current value when the field is empty. For
                        // example, an empty face_file_max_size gives "" + maxFileSize, which
                        // parses back to the same number.
                        SdkConfig.maxFileSize = Long.parseLong(StringUtils.defaultIfEmpty(faceConfig.optString("face_file_max_size"), "" + SdkConfig.maxFileSize));
                        SdkConfig.maxFaceHeight = Float.parseFloat(StringUtils.defaultIfEmpty(faceConfig.optString("face_height_px_max_size"), "" + SdkConfig.maxFaceHeight));
                        SdkConfig.maxFaceWidth = Float.parseFloat(StringUtils.defaultIfEmpty(faceConfig.optString("face_width_px_max_size"), "" + SdkConfig.maxFaceWidth));
                    }

                    JSONObject statusConfig = config.optJSONObject("sdk_status");
                    if (statusConfig != null) {
                        // An empty sdk_status becomes "0". The value is also persisted so later
                        // launches can read it.
                        SdkConfig.environment = StringUtils.defaultIfEmpty(statusConfig.optString("sdk_status"), "0");
                        ConfigManager.putStoredValue("sdk_status", SdkConfig.environment);
                    }

                    // The response's path object replaces the API path config that ConfigManager
                    // uses for later getApiUrl lookups.
                    ConfigManager.loadConfig(config.optJSONObject("path"));
                }
            }
        } catch (Exception e) {
            Logger.recordError("InitThread", "requestFetchConfig error", e);
        }

    }

    /**
     * Params that do not parse as JSON are rejected with code 00001. Any exception from the init
     * request is delivered as code -1 with the exception message.
     */
    private void runInit() {
        String params = this.initParams.getParams();
        JSONObject paramsJson = JsonUtils.toJsonObject(params);
        if (paramsJson == null) {
            this.deliverResult("00001", "Missing key parameters or parameter error.");
        } else {
            try {
                this.doRequestInitAPI(paramsJson);
            } catch (Exception e) {
                this.deliverResult("-1", e.getMessage());
            }

        }
    }

    /**
     * Builds and posts the init body. Each result branch calls deliverResult with the response
     * code, or with 10110 on a non-200 status or an unparseable body.
     */
    private void doRequestInitAPI(JSONObject params) {
        String url = ConfigManager.getApiUrl("path_sdk_init");
        url = SdkConfig.withBaseUrl(url);
        Context context = ConfigManager.getInstance().getContext();
        HashMap body = new HashMap();
        String appId = params.optString("app_id");
        String appSecret = params.optString("app_secret");
        String deviceId = DeviceUtil.getDeviceId(context);
        String clientInfo = PhoneInfo.getClientInfo();
        String operatorInfo = DeviceUtil.getSimOperator(context);
        PhoneInfo.collect(context);
        // Both credentials are required; if either is empty, no request is sent and 00001 is
        // delivered.
        if (!StringUtils.isEmpty(appId) && !StringUtils.isEmpty(appSecret)) {
            // The credentials are persisted before the request, so they stay stored even when init
            // fails.
            ConfigManager.putStoredValue("app_id", appId);
            ConfigManager.putStoredValue("app_secret", appSecret);
            String currentTime = String.valueOf(System.currentTimeMillis());
            String uid = (String)ConfigManager.getStoredValue("uid");
            // The signature is the MD5 of the plain concatenation. For example, app id "a1",
            // secret "s2" and time "1000" give md5("a1s21000").
            String signature = ParamsUtil.md5(appId + appSecret + currentTime);
            body.put("os_type", "a");
            body.put("bundle_id", ConfigManager.getInstance().getContext().getPackageName());
            body.put("version", "2.1.5");
            body.put("app_id", appId);
            // A missing or empty stored uid is sent as an empty string rather than omitted.
            body.put("uid", uid != null && !"".equals(uid) ? uid : "");
            body.put("app_signature", signature);
            body.put("current_time", currentTime);
            body.put("request_id", IdUtils.generateId());
            body.put("device_info", deviceId);
            // Operator and client info are joined with a "$$" separator into one field.
            body.put("client_other_info", operatorInfo + "$$" + clientInfo);
            body.put("supplier_tag", "Zw_Onekey_Total");
            body.put("package_sign", PackageInfo.getSignature(context));
            HttpRequest request = new HttpRequest();
            request.setPostUrl(url).setJsonBody(new JSONObject(body).toString());
            HttpResponse response = request.sendRequest();
            if (response.getResponseCode() != HttpURLConnection.HTTP_OK) {
                this.deliverResult("10110", null);
            } else {
                String responseBody = response.getBody();
                JSONObject result = JsonUtils.toJsonObject(responseBody);
                if (result != null) {
                    String code = result.optString("code");
                    // On success the init data is stored and the second supplier config is fetched
                    // before the listener is told. Debug logging starts only after notification.
                    if ("00000".equals(code)) {
                        this.saveInitResult(result);
                        this.fetchUnicomConfig();
                        this.deliverResult("00000", "init success");
                        this.onInitComplete();
                    } else {
                        this.deliverResult(code, null);
                    }
                } else {
                    this.deliverResult("10110", null);
                }
            }

            // Reached after every HTTP outcome, failures included. It refreshes the stored address
            // list and the face config for later calls.
            this.requestFetchServerAddressList();
            this.fetchFaceConfig();
            ConfigManager.clearPhoneScript();
        } else {
            this.deliverResult("00001", "Missing key parameters or parameter error.");
        }

    }

    /**
     * Stores the init response into ConfigManager. Two values are derived. activeTime is the
     * current epoch seconds plus active_time: for example, now 1000 s and active_time "600" give
     * 1600. time_diff is server_time in seconds times 1000 minus local millis: for example, server
     * 1000 s against local 999500 ms gives 500. A missing server_time stores 0.
     */
    private void saveInitResult(JSONObject result) {
        String activeTime = result.optString("active_time");
        long serverTime = result.optLong("server_time", 0);
        String appToken = result.optString("app_token");
        String uid = result.optString("uid");
        ConfigManager.putStoredValue("isInited", true);
        ConfigManager.putStoredValue("activeTime", System.currentTimeMillis() / 1000L + Long.valueOf(activeTime));
        ConfigManager.putStoredValue("appToken", appToken);
        if (serverTime != 0) {
            ConfigManager.putStoredValue("time_diff", serverTime * 1000L - System.currentTimeMillis());
        } else {
            ConfigManager.putStoredValue("time_diff", 0L);
        }

        ConfigManager.putStoredValue("uid", uid);
        // onekey_info is decrypted with AesCrypto. Parseable JSON stores the supplier data and its
        // aes_key; otherwise stale supplier data is removed.
        String onekeyInfo = AesCrypto.decrypt(result.optString("onekey_info"));
        Logger.logInner("InitThread", "asp fetchOnKeyConfig result received");
        JSONObject supplierData = JsonUtils.toJsonObject(onekeyInfo);
        if (supplierData != null) {
            ConfigManager.putStoredValue("supplierData", supplierData.toString());
            ConfigManager.putStoredValue("aes_key", supplierData.optString("aes_key"));
        } else {
            ConfigManager.removeStoredValue("supplierData");
        }

        // The supplier is initialised whether or not its data was stored.
        LoginManager.getInstance().initSupplier("Zw_Onekey_Total");
        ConfigManager.clearPhoneScript();
    }

    private void onInitComplete() {
        ConfigManager.getInstance().startDebugLogging();
    }

    /**
     * Posts the common params with a supplier tag as an encrypted body. A body that fails
     * isValidJson returns without touching stored data. On code 00000 the result is decrypted and
     * stored, or removed if it is not JSON. Any other code leaves stored data as it was and skips
     * supplier initialisation.
     */
    private void fetchUnicomConfig() {
        String url = ConfigManager.getApiUrl("path_fetch_one_key_config");
        url = SdkConfig.withBaseUrl(url);
        HashMap<String, Object> body = new HashMap<>();
        ConfigManager.fillCommonParams(body);
        body.put("request_id", IdUtils.generateId());
        body.put("supplier_tag", "XiaoWoAuth_Onekey_Unicom");
        HttpRequest request = new HttpRequest();
        request.setPostUrl(url);
        request.setEncryptedParams((new JSONObject(body)).toString());
        HttpResponse response = request.sendRequest();
        String responseBody = response.getBody();
        if (!HttpRequest.isValidJson(responseBody)) {
            return;
        }

        Logger.logInner("InitThread", "cmic:" + responseBody);

        JSONObject result = JsonUtils.toJsonObject(responseBody);
        if (result == null) {
            ConfigManager.removeStoredValue("supplier_unicom_data");
            LoginManager.getInstance().initSupplier("XiaoWoAuth_Onekey_Unicom");
            return;
        }

        String code = result.optString("code");
        if ("00000".equals(code)) {
            String encrypted = result.optString("result");
            String decrypted = AesCrypto.decrypt(encrypted);
            Logger.logInner("InitThread", "Unicom fetchOnKeyConfig result received");
            JSONObject unicomData = JsonUtils.toJsonObject(decrypted);
            if (unicomData != null) {
                ConfigManager.putStoredValue("supplier_unicom_data", unicomData.toString());
            } else {
                ConfigManager.removeStoredValue("supplier_unicom_data");
            }

            LoginManager.getInstance().initSupplier("XiaoWoAuth_Onekey_Unicom");
        }

    }

    /**
     * Wraps code and msg into a JSON result. With org.json, putting a null msg removes the key, so
     * the delivered result then has no msg field.
     */
    private void deliverResult(String code, String msg) {
        JSONObject result = new JSONObject();

        try {
            result.put("code", code);
            result.put("msg", msg);
            this.deliverResult(result);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Echoes the original params with app_id and app_secret stripped; if they cannot be parsed, an
     * empty object is sent. Only after the listener is notified is app_init_params removed from
     * the store. With no listener, nothing is delivered and that entry stays.
     */
    private void deliverResult(JSONObject result) {
        Logger.debugTagged("oxInit", "result:" + result);
        if (this.callback == null) {
            this.callback = ConfigManager.getInstance().getCallback();
        }

        if (this.callback == null) {
            Logger.debug("oxNotifier is null");
        } else {
            JSONObject params = new JSONObject();

            try {
                params = new JSONObject(this.initParams.getParams());
                params.remove("app_id");
                params.remove("app_secret");
            } catch (Exception e) {
                ;
            }

            SdkRequest request = new SdkRequest();
            request.setAction("init_sdk");
            request.setExtra(this.initParams.getExtra());
            request.setParams(params.toString());
            DataModel model = new DataModel();
            model.setAction("init_sdk");
            model.setResult(result.toString());
            model.setRequest(request);
            this.callback.onDataChanged(model);
            ConfigManager.getInstance().getStore().removeObject("app_init_params");
        }

    }
}
