/*
 * Robolectric tests that drive the SDK end to end against the Backend mock: init and its failure
 * codes, the login calls and their error codes, the encrypted day-folder logger, the log-upload
 * command, stored values, and the raw HTTP helpers. Each test builds its own Backend in the field
 * that tearDown shuts down. Requests are checked by reading what the mock recorded, and results by
 * what the app's listener received.
 */
package org.ox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.ox.Backend.code;
import static org.ox.Backend.json;

import android.app.Application;
import android.provider.Settings;
import android.util.Base64;
import com.obnolio.loginmobileauth.TrustedTestCertificate;
import com.obnolio.loginmobileauth.util.ParamsUtil;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ox.a.cache.ConfigManager;
import org.ox.a.http.HttpRequests;
import org.ox.a.http.HttpResponse;
import org.ox.cache.DataCache;
import org.ox.event.LoginManager;
import org.ox.login.unicom.UnicomSupplier;
import org.ox.model.DataModel;
import org.ox.sdk.Logger;
import org.ox.sdk.SdkConfig;
import org.ox.sdk.util.crypto.AesCrypto;
import org.ox.storage.SharedPreferencesStorage;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OxSdkTest {

    /**
     * The Robolectric application; its cache dir holds the log day folders and its content
     * resolver the device id.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private Backend backend;

    /**
     * Frees the mock server's port and threads after each test.
     */
    @After
    public void tearDown() throws Exception {
        backend.server.shutdown();
    }

    @Test
    public void initFetchesTheServerListPostsTheInitAndStartsTheSuppliers() throws Exception {
        // HTTPS backend (SslHttpClient); the carrier login page SDK trusts the platform's store, so the certificate goes there
        TrustedTestCertificate trusted = new TrustedTestCertificate();
        try {
            // Initialising with nulls takes the default key and trust managers, so connections
            // that use the default factory trust what the platform store trusts, where the
            // certificate was placed.
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(null, null, null);
            HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
            // The mock presents the test certificate, so the SDK's own HTTPS client has to accept
            // it for the init below to get through.
            backend = new Backend(trusted.serverCertificates().sslSocketFactory());
            // Init now also carries onekey_info, an AES-encrypted supplier app id and key; that id
            // is expected to reach the carrier config request as msgHeader.appId.
            backend.answer(Backend.INIT, "{\"code\":\"00000\",\"active_time\":\"3600\",\"app_token\":\"tok\",\"uid\":\"u1\",\"onekey_info\":\""
                    + AesCrypto.encrypt("{\"supplier_app_id\":\"asp1\",\"supplier_app_key\":\"aspkey\"}") + "\"}");
            // The one-key config answer encrypts a second supplier's id, key and secret; after
            // init the supplier's enabled flag is expected to be on.
            backend.answer(Backend.ONE_KEY_CONFIG, "{\"code\":\"00000\",\"result\":\""
                    + AesCrypto.encrypt("{\"supplier_app_id\":\"wo1\",\"supplier_app_key\":\"wokey\",\"supplier_app_secret\":\"wosecret\"}") + "\"}");
            // The carrier login SDK's endpoint, redirected to the mock through its static
            // configUrl so its config request can be read back.
            backend.answer("/config", "{\"resultCode\":\"103000\"}");
            com.obnolio.loginmobileauth.LoginManager.configUrl = backend.base + "/config";

            DataModel result = backend.init("{\"app_id\":\"app1\",\"app_secret\":\"secret\",\"scene\":\"login\"}");

            assertEquals("init_sdk", result.getAction());
            assertEquals("00000", code(result));
            // Only scene is left in the request's params, so app_id and app_secret are expected to
            // be removed before the result reaches the app.
            assertEquals("{\"scene\":\"login\"}", result.getRequest().getParams());
            JSONObject init = new JSONObject(backend.take(Backend.INIT).getBody().readUtf8());
            assertEquals("app1", init.getString("app_id"));
            // The signature is the md5 of app_id, app_secret and the sent current_time joined with
            // no separator, for example "app1" + "secret" + "1700000000".
            assertEquals(ParamsUtil.md5("app1secret" + init.getString("current_time")), init.getString("app_signature"));
            // The app_token from the init answer travels to the one-key config call inside its
            // encrypted body and is also kept as the stored appToken.
            assertEquals("tok", backend.takeEncrypted(Backend.ONE_KEY_CONFIG).getString("app_token"));
            assertEquals("tok", ConfigManager.getStoredValue("appToken"));
            assertTrue(UnicomSupplier.enabled);
            JSONObject carrierInit = new JSONObject(backend.take("/config").getBody().readUtf8());
            assertEquals("asp1", carrierInit.getJSONObject("msgReq").getJSONObject("msgHeader").getString("appId"));
            // Draining the config fetch shows init ran to its last call before the certificate is
            // closed.
            backend.take(Backend.FETCH_CONFIG);
        } finally {
            trusted.close();
        }
    }

    @Test
    public void initFailuresEndInTheListener() throws Exception {
        backend = new Backend(null);
        // A 500 on the server list has to reach the listener as code 10110 instead of leaving init
        // waiting.
        backend.answer("/server_list.html", 500);
        assertEquals("10110", code(backend.init("{\"app_id\":\"app1\",\"app_secret\":\"secret\"}")));

        // A fresh Backend re-seeds the answers and repoints the server-list URL after the failing
        // one, with a new listener queue.
        backend = new Backend(null);
        assertEquals("00001", code(backend.init("{\"app_id\":\"app1\"}")));

        // A code other than 00000 in the init answer is passed to the app unchanged, and the
        // config fetch is still expected after it.
        backend.answer(Backend.INIT, "{\"code\":\"20001\"}");
        assertEquals("20001", code(backend.init("{\"app_id\":\"app1\",\"app_secret\":\"secret\"}")));
        backend.take(Backend.FETCH_CONFIG);
    }

    @Test
    public void loginRequestsDeliverTheServersAnswer() throws Exception {
        backend = new Backend(null);
        // The face limits arrive as strings; the checks at the end expect them as numbers in
        // SdkConfig.
        backend.answer(Backend.FETCH_CONFIG, "{\"face\":{\"face_height_px_max_size\":\"640\",\"face_width_px_max_size\":\"480\"}}");
        // The seeded server_time of 1700000000 seconds becomes 1700000000000 ms, and time_diff is
        // expected to be that minus the local clock, within a minute.
        backend.start();
        // server_time is in seconds
        assertEquals(1700000000000L - System.currentTimeMillis(), Long.parseLong((String) ConfigManager.getStoredValue("time_diff")), 60000);
        backend.answer(Backend.VERIFY, "{\"code\":\"00000\",\"tel\":\"13800000000\",\"verify_token\":\"vt\",\"request_id\":\"r1\",\"order_bill\":\"b1\",\"msg\":\"ok\"}");
        // The tel given here is expected in the encrypted body beside the stored app token, and
        // the answer's verify_token is passed on to the app.
        LoginManager.getInstance().verifyByOneKey("", "13800000000", "imsi1", "1", "Zw_Onekey_Total");
        JSONObject sent = backend.takeEncrypted(Backend.VERIFY);
        assertEquals("13800000000", sent.getString("tel"));
        assertEquals("tok", sent.getString("app_token"));
        assertEquals("vt", json(backend.result()).getString("verify_token"));

        backend.answer(Backend.TEL, "{\"code\":\"00000\",\"tel\":\"18600000000\"}");
        // devToken wraps the carrier token with operator_type 3; the mock receives it as
        // dev_token.
        LoginManager.getInstance().getPhoneByOperator("", devToken("dt1"), null, "XiaoWoAuth_Onekey_Unicom");
        assertEquals("dt1", backend.takeEncrypted(Backend.TEL).getString("dev_token"));
        assertEquals("18600000000", json(backend.result()).getString("tel"));

        backend.answer(Backend.TOKEN, "{\"code\":\"00000\",\"access_token\":\"at1\"}");
        LoginManager.getInstance().submitAccessToken("", devToken("dt2"), "XiaoWoAuth_Onekey_Unicom", 1);
        assertEquals("dt2", backend.takeEncrypted(Backend.TOKEN).getString("dev_token"));
        assertEquals("at1", json(backend.result()).getString("access_token"));

        // No answer is set up for a cancel; the listener hears the code given here.
        LoginManager.getInstance().callbackWithCode("", "45009", "one key Login cancelled.");
        assertEquals("45009", code(backend.result()));
        assertEquals(640, SdkConfig.maxFaceHeight, 0);   // the face's height and width limits
        assertEquals(480, SdkConfig.maxFaceWidth, 0);
    }

    @Test
    public void loginRequestErrorCodes() throws Exception {
        backend = new Backend(null);
        backend.start();
        // Bad JSON and a bad HTTP status give different codes per call: verify gives 00031 and
        // 10110, token 45030 and 10110, and the phone lookup -1 for bad JSON.
        backend.answer(Backend.VERIFY, "not json");
        LoginManager.getInstance().verifyByOneKey("", "13800000000", "imsi1", "1", "Zw_Onekey_Total");
        assertEquals("00031", code(backend.result()));
        backend.answer(Backend.VERIFY, 502);
        LoginManager.getInstance().verifyByOneKey("", "13800000000", "imsi1", "1", "Zw_Onekey_Total");
        assertEquals("10110", code(backend.result()));

        backend.answer(Backend.TOKEN, "not json");
        LoginManager.getInstance().submitAccessToken("", devToken("dt"), "XiaoWoAuth_Onekey_Unicom", 1);
        assertEquals("45030", code(backend.result()));
        backend.answer(Backend.TOKEN, 500);
        LoginManager.getInstance().submitAccessToken("", devToken("dt"), "XiaoWoAuth_Onekey_Unicom", 1);
        assertEquals("10110", code(backend.result()));

        backend.answer(Backend.TEL, "not json");
        LoginManager.getInstance().getPhoneByOperator("", devToken("dt"), null, "XiaoWoAuth_Onekey_Unicom");
        assertEquals("-1", code(backend.result()));
        // A code other than 00000 on the phone lookup ends in 10110 instead of passing 15001
        // through as init does, and it also clears isInited.
        backend.answer(Backend.TEL, "{\"code\":\"15001\"}");
        LoginManager.getInstance().getPhoneByOperator("", devToken("dt"), null, "XiaoWoAuth_Onekey_Unicom");
        assertEquals("10110", code(backend.result()));
        assertNull(ConfigManager.getStoredValue("isInited"));   // the app has to init again
    }

    @Test
    public void loggerWritesEncryptedLinesUnderTheDayFolder() throws Exception {
        backend = new Backend(null);
        backend.start();
        // The expected line puts the level and the tag in brackets, then the message and the
        // exception's toString.
        Logger.error("tag", "boom", new IllegalStateException("why"));

        // The folder is today's date as yyyyMMdd under cacheDir/oxLog.
        File day = new File(app.getCacheDir(), "oxLog/" + new SimpleDateFormat("yyyyMMdd").format(new Date()));
        boolean found = false;
        for (File file : day.listFiles()) {
            // Each file holds AES text whose plaintext is Base64, so the bytes are decrypted first
            // and then decoded to get the raw lines.
            String line = new String(Base64.decode(AesCrypto.decrypt(new String(Files.readAllBytes(file.toPath()))), Base64.DEFAULT));
            // Any file in the folder may hold the line, so matches are ORed across all files
            // instead of stopping at the first one.
            found |= line.contains("[error][tag]boom java.lang.IllegalStateException: why");
        }
        assertTrue(found);
    }

    @Test
    public void logCommandUploadsTheMatchingLogsAndDeletesOldDays() throws Exception {
        // The device id is fixed at dev1 so the command's dev_id matches and the uploaded file
        // name ends in -dev1.log.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "dev1");
        File oldDay = new File(app.getCacheDir(), "oxLog/20000101");
        oldDay.mkdirs();
        // 5 * 24 * 3600 * 1000L is 432000000 ms, so the 20000101 folder looks five days old and is
        // expected to be gone after start.
        oldDay.setLastModified(System.currentTimeMillis() - 5 * 24 * 3600 * 1000L);
        long now = System.currentTimeMillis();
        backend = new Backend(null);
        // The command covers one hour either side of now, for this app, this device and the uid
        // the seeded init returns, so today's logs fall inside it.
        backend.answer(Backend.COMMAND, new JSONObject().put("code", "00000").put("command", new JSONObject().put("app_id", "app1")
                .put("dev_id", "dev1").put("u_id", "u1").put("begin_time", now - 3600000).put("end_time", now + 3600000).toString()).toString());
        backend.answer(Backend.UPLOAD, "{\"code\":\"00000\"}");
        backend.start();

        RecordedRequest upload = backend.take(Backend.UPLOAD);
        // The version travels as a query parameter, which dispatch strips when it matches the
        // path.
        assertEquals("2.1.5", upload.getRequestUrl().queryParameter("version"));
        String form = upload.getBody().readUtf8();
        assertTrue(form.contains("name=\"app_token\"\r\n\r\ntok\r\n"));
        // The multipart file name is digits followed by -dev1.log; group 1 gives the name the file
        // had under today's folder.
        Matcher name = Pattern.compile("name=\"logFile\"; filename=\"(\\d+-dev1\\.log)\"").matcher(form);
        assertTrue(form, name.find());
        File uploaded = new File(app.getCacheDir(), "oxLog/" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + "/" + name.group(1));
        // Deletion may lag the upload request, so the test polls up to 100 times 50 ms, about five
        // seconds, before asserting.
        for (int i = 0; i < 100 && uploaded.exists(); i++) {
            Thread.sleep(50);
        }
        assertFalse(uploaded.exists());
        assertFalse(oldDay.exists());
    }

    @Test
    public void storedValuesSurviveInSharedPreferences() throws Exception {
        backend = new Backend(null);
        backend.start();
        // Read straight from SharedPreferences to show the stored appToken is kept there and not
        // only in memory.
        assertEquals("tok", new SharedPreferencesStorage(app).get("appToken", null));
        assertEquals(backend.base, new JSONObject((String) ConfigManager.getStoredValue("server_address_list")).getString("svc_verification"));
        ConfigManager.removeStoredValue("appToken");
        assertNull(ConfigManager.getStoredValue("appToken"));

        // saveObjects writes the cached objects under the given key as one JSON string; removing
        // last_tel afterwards leaves the saved copy as it was.
        DataCache store = ConfigManager.getInstance().getStore();
        store.putObject("last_tel", "13800000000");
        store.saveObjects("ox_objects");
        store.removeObject("last_tel");
        assertEquals("13800000000", new JSONObject((String) ConfigManager.getStoredValue("ox_objects")).getString("last_tel"));
    }

    @Test
    public void httpRequestsGetPostAndForm() throws Exception {
        backend = new Backend(null);
        MockWebServer server = backend.server;
        backend.answer("/x", "answer");
        String url = backend.base + "/x";
        Map<String, String> headers = new HashMap<>(Map.of("X-Ox", "1"));

        HttpResponse get = HttpRequests.request(url, 0, headers);
        assertEquals(200, get.getResponseCode());
        assertEquals("answer", get.getBody());
        RecordedRequest request = backend.take("/x");
        assertEquals("GET", request.getMethod());
        assertEquals("1", request.getHeader("X-Ox"));

        assertEquals("answer", HttpRequests.requestWithBodyString(url, "hello", 0, headers).getBody());
        assertEquals("hello", backend.take("/x").getBody().readUtf8());

        Map<String, Object> fields = Map.of("app_id", "app1");
        // requestForm returns the body string itself, and files are given as field name to file
        // name to bytes; each file part is sent with its filename and an octet-stream type.
        assertEquals("answer", HttpRequests.requestForm(url, headers, fields, Map.of("logFile", Map.of("a.log", "line".getBytes())), 4000));
        String form = backend.take("/x").getBody().readUtf8();
        assertTrue(form.contains("name=\"app_id\"\r\n\r\napp1\r\n"));
        assertTrue(form.contains("name=\"logFile\"; filename=\"a.log\"\r\nContent-Type: application/octet-stream\r\n\r\nline\r\n"));

        // A 404 comes back as a response code, not as an exception.
        backend.answer("/x", 404);
        assertEquals(404, HttpRequests.request(url, 0, headers).getResponseCode());
    }

    /**
     * The map the login calls take: the carrier's dev_token with operator_type fixed at the string
     * "3".
     */
    private static Map<String, Object> devToken(String token) {
        Map<String, Object> data = new HashMap<>();
        data.put("dev_token", token);
        data.put("operator_type", "3");
        return data;
    }
}
