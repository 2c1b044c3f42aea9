/*
 * Drives the one-key phone login flow as a singleton: it starts a carrier supplier chosen by a
 * channel string, then posts encrypted JSON requests to the backend for phone lookup, one-key
 * verification and access token creation. Each request starts from a map filled with
 * ConfigManager's common parameters, and some requests also carry the secure phone stored through
 * setSecurePhone. Every handled response or error is passed back under the caller's key through
 * callbackWithJson or callbackWithMap. These write the JSON into ConfigManager's store first and
 * then notify that key, so listeners can read the result when notified. The phone lookup and
 * verify paths also tell RequestMonitor that a request finished.
 */
package org.ox.event;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.ox.a.cache.ConfigManager;
import org.ox.sdk.util.DeviceUtils;
import org.ox.sdk.util.JsonUtils;
import org.ox.sdk.util.ResourceHelper;
import org.ox.a.http.HttpRequest;
import org.ox.a.http.HttpResponse;
import org.ox.a.http.ResponseCallback;
import org.ox.config.UiConfig;
import org.ox.login.total.TotalSupplier;
import org.ox.login.unicom.UnicomSupplier;
import org.ox.sdk.Logger;
import org.ox.sdk.SdkConfig;

public class LoginManager {

    /**
     * Created lazily by the synchronized getInstance, so concurrent first calls still share one
     * instance.
     */
    private static LoginManager instance;

    /**
     * Static and empty by default; onCancel uses it as the callback key. The parameter of
     * initSupplier has the same name and shadows this field, so that method leaves it unchanged.
     */
    private static String channel = "";
    private ResourceHelper dataHelper = null;
    /**
     * getContext falls back to ConfigManager's context when this is null, but the IMSI lookups
     * below pass this field directly.
     */
    private Context context = null;


    private EventListener totalSupplier;
    private EventListener unicomSupplier;
    /**
     * Both supplier getters cache the supplier singleton on first use, typed as EventListener so
     * initSupplier only needs onEvent.
     */
    private EventListener getTotalSupplier(){
        if(totalSupplier == null){
            totalSupplier = TotalSupplier.getInstance();
        }
        return totalSupplier;
    }
    private EventListener getUnicomSupplier(){
        if(unicomSupplier == null){
            unicomSupplier = UnicomSupplier.getInstance();
        }
        return unicomSupplier;
    }


    private LoginManager() {
    }

    //单例
    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /**
     * Sent as secure_phone by getPhoneByOperator, by verifyByOneKey, and by submitAccessToken when
     * verifyType is 1. It stays null until setSecurePhone runs.
     */
    private String securePhone;

    //获取安全手机号
    private String getSecurePhone() {
        return securePhone;
    }

    //设置安全手机号
    void setSecurePhone(String tel) {
        securePhone = tel;
    }

    //上下文
    public Context getContext() {
        return context != null ? context : ConfigManager.getInstance().getContext();
    }

    public String getChannel() {
        return channel;
    }

    private UiConfig config;

    public UiConfig getConfig(){
        // When no config is set, a new default UiConfig is returned on each call and is not kept,
        // so changes to it are lost unless passed to setConfig.
        return config == null?new UiConfig():config;
    }

    // The look of the login page; a UiConfig subclass overrides the defaults it wants to change
    public void setConfig(UiConfig config){
        this.config = config;
    }

    public void initSupplier(String channel){
        // The match is exact and case-sensitive. Any other channel, including null, starts no
        // supplier.
        if("XiaoWoAuth_Onekey_Unicom".equals(channel)){
            getUnicomSupplier().onEvent(getContext());
        } else if("Zw_Onekey_Total".equals(channel)){
            getTotalSupplier().onEvent(getContext());
        }
    }

    /**
     * 获取手机号
     *
     * @param supplierTag 运营商标签
     * @param key         回调标识
     */
    @Deprecated
    public void getPhoneByOperator(final String key, Map<String, Object> data, Map<String, String> extra, String supplierTag) {
        final String urlPath = SdkConfig.withBaseUrl(ConfigManager.getApiUrl("path_get_tel_by_operator"));
        String imsi = "";
        final Map<String, Object> params = new HashMap<>();
        ConfigManager.fillCommonParams(params);
        // The current time in milliseconds serves as the request id.
        params.put("request_id", System.currentTimeMillis());
        params.put("secure_phone", getSecurePhone());
        // Caller data is added after the common params, so it overrides any key with the same
        // name. A non-null supplierTag is added after that and wins over data's own supplier_tag.
        params.putAll(data);
        if (supplierTag != null) {
            params.put("supplier_tag", supplierTag);
        }
        // A null extra is replaced so the IMSI can still be attached; a non-null caller map is
        // filled in place.
        if (extra == null) {
            extra = new HashMap<>();
        }

        // Any Throwable from the IMSI lookup is only logged, so the request still goes out with an
        // empty imsi.
        try {
            imsi = DeviceUtils.getImsi(context, ConfigManager.getInstance().getTelephonyManager());
            if (!TextUtils.isEmpty(imsi)) {
                extra.put("imsi", imsi);
            }
        } catch (Throwable e) {
            Logger.recordError("imsi", "data null", e);
        }
        // The extra key is sent only when something was added to it.
        if (!extra.isEmpty()) {
            params.put("extra", extra);
        }

        final String finalImsi = imsi;

        new HttpRequest()
                .setPostUrl(urlPath)
                .setEncryptedParams((new JSONObject(params)).toString())
                .execute(new ResponseCallback() {
                    @Override
                    public void onSuccess(HttpResponse result) {
                        JSONObject map = JsonUtils.toJsonObject(result.getBody());
                        RequestMonitor.getInstance().onRequestComplete();
                        if (map != null) {
                            // A code of 15001 or 15002 makes it call restoreInit and report code
                            // 10110 instead of passing on the server's response.
                            if (map.optString("code").equals("15001") || map.optString("code").equals("15002")) {
                                ConfigManager.getInstance().restoreInit();

                                Map<String, Object> param = new HashMap<>();
                                param.put("code", "10110");
                                param.put("msg", "Network request error.");
                                callbackWithJson(key, new JSONObject(param));
                                return;
                            }
                            // On 00000 with both tel and IMSI present, the caller's data map gains
                            // imsi, tel and, for the Unicom tag, operator_type "3". It is then
                            // stored as JSON with the IMSI as the key, and the phone script is
                            // cleared.
                            if (map.optString("code").equals("00000")) {
                                //判断phone是否返回了
                                String phone = map.optString("tel");
                                if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(finalImsi)) {
                                    data.put("imsi", finalImsi);
                                    data.put("tel", map.optString("tel"));
                                    if("XiaoWoAuth_Onekey_Unicom".equals(supplierTag)) { //联通特殊处理
                                        data.put("operator_type", "3");
                                    }
                                    String json = (new JSONObject(data)).toString();
                                    ConfigManager.putStoredValue(finalImsi, json);
                                    ConfigManager.clearPhoneScript();
                                }
                            }
                            // Success and every other code are forwarded as the server sent them.
                            callbackWithJson(key, map);
                            return;
                        }
                        // A body that does not parse as JSON is reported as code "-1".
                        callbackWithCode(key, "-1", "result exception");
                    }

                    @Override
                    public void onError(String code, String result) {
                        callbackWithCode(key, code, result);
                        RequestMonitor.getInstance().onRequestComplete();
                    }
                });
    }

    /**
     * 安全手机号校验
     *
     * @param phone        一键登录获取的手机号
     * @param imsi         手机卡 IMSI
     * @param providerType 手机卡所属类型
     * @param key          回调标识
     */
    public void verifyByOneKey(final String key, String phone, String imsi, String providerType, String supplierTag) {
        // verify_type "1" and verify_code "00000" are fixed values for the one-key path.
        Map<String, Object> data = new HashMap<>();
        data.put("tel", phone);
        data.put("imsi", imsi);
        data.put("verify_type", "1");
        data.put("secure_phone", getSecurePhone());
        data.put("operator_type", providerType);
        data.put("verify_code", "00000");
        data.put("supplier_tag", supplierTag);
        data.put("result_msg", "phoneScript login success");

        String urlPath = SdkConfig.withBaseUrl(ConfigManager.getApiUrl("path_verify_by_one_key"));
        // Common params are added after the request fields here, so on a name clash they override
        // them, the reverse of getPhoneByOperator.
        ConfigManager.fillCommonParams(data);
        HttpRequest request = new HttpRequest();
        request.setPostUrl(urlPath);
        request.setEncryptedParams((new JSONObject(data)).toString());
        request.execute(new ResponseCallback() {
            @Override
            public void onSuccess(HttpResponse result) {
                Logger.logInner("verify_by_one_key", "result: " + result);
                RequestMonitor.getInstance().onRequestComplete();
                JSONObject map = JsonUtils.toJsonObject(result.getBody());
                if (map != null) {
                    String code = map.optString("code");
                    // Missing fields default to null, and org.json's put with a null value removes
                    // the key. The forwarded object therefore holds only the fields the server
                    // sent, plus code, which defaults to "".
                    String tel = map.optString("tel", null);
                    String verifyToken = map.optString("verify_token", null);
                    String requestId = map.optString("request_id", null);
                    String orderBill = map.optString("order_bill", null);
                    String msg = map.optString("msg", null);
                    try {
                        JSONObject result_success_map = new JSONObject();
                        result_success_map.put("code", code);
                        result_success_map.put("tel", tel);
                        result_success_map.put("verify_token", verifyToken);
                        result_success_map.put("order_bill", orderBill);
                        result_success_map.put("request_id", requestId);
                        result_success_map.put("msg", msg);
                        getInstance().callbackWithJson(key, result_success_map);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // A body that is not JSON is reported as code 00031 with an empty message.
                    LoginManager.this.callbackWithCode(key, "00031", "");
                }
            }

            @Override
            public void onError(String code, String result) {
                Logger.logInner("verify_by_one_key", "result: " + result);
                RequestMonitor.getInstance().onRequestComplete();
                LoginManager.this.callbackWithCode(key, code, result);
            }
        });
    }

    public void submitAccessToken(final String key, Map<String, Object> data, String supplierTag, int verifyType) {
        Logger.logInner("loginToken", "submitAccessToken：data" + data + ",verifyType" + verifyType);
        // The caller's map is changed in place. supplier_tag, version and verify_type are set
        // before the common params, so a common param with the same name would replace them.
        data.put("supplier_tag", supplierTag);
        data.put("version", "2.1.5");
        data.put("verify_type", verifyType);
        ConfigManager.fillCommonParams(data);
        if (verifyType == 1) {
            data.put("secure_phone", getSecurePhone());
        }
        // As in getPhoneByOperator, an IMSI lookup failure is only logged and the request
        // proceeds.
        try {
            String imsi = DeviceUtils.getImsi(context, ConfigManager.getInstance().getTelephonyManager());
            if (!TextUtils.isEmpty(imsi)) {
                data.put("imsi", imsi);
            }
        } catch (Throwable e) {
            Logger.recordError("imsi", "data null", e);
        }

        // 获取 access_token 场景
        String url = SdkConfig.withBaseUrl(ConfigManager.getApiUrl("path_create_access_token"));
        HttpRequest request = new HttpRequest();
        request.setPostUrl(url);
        Logger.logInner("post", "submitAccessToken:" + (new JSONObject(data)).toString());
        request.setEncryptedParams((new JSONObject(data)).toString());
        request.execute(new ResponseCallback() {
            @Override
            public void onSuccess(HttpResponse response) {
                Logger.debugTagged("accessToken", "onSuccess result:" + response);
                final JSONObject map = JsonUtils.toJsonObject(response.getBody());
                // Any body that parses as JSON is forwarded whatever its code; anything else
                // becomes 45030.
                if (map != null) {
                    callbackWithJson(key, map);
                    return;
                }
                Map<String, String> params = new HashMap<>();
                params.put("code", "45030");
                params.put("msg", "access token failed.");
                callbackWithMap(key, params);
            }

            @Override
            public void onError(String code, String result) {
                // Every transport error is mapped to 10110, and the code and text from the request
                // layer are dropped.
                Logger.debugTagged("accessToken", "onError result:" + result);
                Map<String, String> params = new HashMap<>();
                params.put("code", "10110");
                params.put("msg", "Network request error.");
                callbackWithMap(key, params);
            }
        });
    }

    public void callbackWithCode(String key, String code, String msg) {
        Map<String, String> params = new HashMap<>();
        params.put("code", code);
        params.put("msg", msg);
        callbackWithMap(key, params);
    }

    /**
     * The result is written before notification so a listener that reads the key when notified
     * finds it.
     */
    public void callbackWithMap(String key, Map<String, String> map) {
        ConfigManager.getInstance().getStore().putJsonObject(key, new JSONObject(map));
        ConfigManager.getInstance().notifyCallbackResult(key);
    }

    private void callbackWithJson(String key, JSONObject json) {
        ConfigManager.getInstance().getStore().putJsonObject(key, json);
        ConfigManager.getInstance().notifyCallbackResult(key);
    }

    /**
     * Cancellation is reported under the channel key as code 45009.
     */
    void onCancel() {
        callbackWithCode(getChannel(), "45009", "one key Login cancelled.");
    }


}
