/*
 * Runs a local HTTP or HTTPS mock server that answers SDK calls by path from a table of canned
 * responses, records each request in a queue per path, and collects the results the SDK gives the
 * app's listener. The constructor points the SDK's server-list URL at this server and seeds
 * answers for the server list, init, one-key config and config fetch, so a bare instance can serve
 * a whole init; tests then override single paths with answer. Requests and results are read back
 * from blocking queues with a ten-second wait, and a missing item fails the test through an
 * assertion.
 */
package org.ox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import java.io.IOException;
import java.net.InetAddress;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import javax.net.ssl.SSLSocketFactory;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import org.json.JSONObject;
import org.ox.a.cache.ConfigManager;
import org.ox.model.DataModel;
import org.ox.model.SdkRequest;
import org.ox.sdk.SdkConfig;
import org.ox.sdk.util.crypto.AesCrypto;
import org.robolectric.RuntimeEnvironment;

/** The ox backend in the tests: a MockWebServer on 127.0.0.1 answering by path, and the app's result listener. */
public class Backend extends Dispatcher {
    /**
     * Paths the dispatcher matches once the query string is stripped; tests pass them to answer
     * and take.
     */
    public static final String INIT = "/req/api/client/Developer/init", ONE_KEY_CONFIG = "/req/api/client/Sdk/fetchOneKeyConfig",
            FETCH_CONFIG = "/req/api/client/Sdk/fetchConfig", VERIFY = "/req/api/client/Sdk/verifyByOneKey",
            TEL = "/req/api/client/Sdk/getTelByOperator", TOKEN = "/req/api/client/Sdk/createAccessToken",
            COMMAND = "/req/api/client/Command/commandPush", UPLOAD = "/req/api/client/Log/uploadLog";

    public final MockWebServer server = new MockWebServer();
    public final String base;
    /**
     * Filled by the listener handed to the SDK in init and drained by result; later login results
     * arrive here too, as the tests read them through result.
     */
    private final BlockingQueue<DataModel> results = new LinkedBlockingQueue<>();
    private final Map<String, MockResponse> answers = new ConcurrentHashMap<>();
    /**
     * One queue per path, created by whichever of dispatch or take comes first, so a test may
     * start waiting for a request before it arrives.
     */
    private final Map<String, BlockingQueue<RecordedRequest>> requests = new ConcurrentHashMap<>();

    public Backend(SSLSocketFactory tls) throws IOException {
        server.setDispatcher(this);
        if (tls != null) {
            server.useHttps(tls, false);
        }
        // Port 0 lets the system choose a free port; base is built from the actual port
        // afterwards.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        base = (tls != null ? "https" : "http") + "://127.0.0.1:" + server.getPort();
        SdkConfig.serverListUrl = base + "/server_list.html";
        // The served list names this same server for both the verification and the report service,
        // so the SDK's later calls also land here.
        answer("/server_list.html", "{\"code\":\"00000\",\"server_address_list\":{\"svc_verification\":\"" + base + "\",\"svc_report\":\"" + base + "\"}}");
        answer(INIT, "{\"code\":\"00000\",\"active_time\":\"3600\",\"server_time\":1700000000,\"app_token\":\"tok\",\"uid\":\"u1\"}");
        answer(ONE_KEY_CONFIG, "{\"code\":\"00000\",\"result\":\"\"}");
        answer(FETCH_CONFIG, "{}");
    }

    public void answer(String path, String body) {
        answers.put(path, new MockResponse().setBody(body));
    }

    public void answer(String path, int status) {
        answers.put(path, new MockResponse().setResponseCode(status));
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        // The query string is dropped so a request with parameters, such as the upload's version,
        // matches its bare path; any path with no answer gets a 404.
        String path = request.getPath().split("\\?")[0];
        requests.computeIfAbsent(path, p -> new LinkedBlockingQueue<>()).add(request);
        return answers.getOrDefault(path, new MockResponse().setResponseCode(404));
    }

    public RecordedRequest take(String path) throws InterruptedException {
        // Waits up to ten seconds; the path is the assertion message, so a timeout names the call
        // that never came.
        RecordedRequest request = requests.computeIfAbsent(path, p -> new LinkedBlockingQueue<>()).poll(10, TimeUnit.SECONDS);
        assertNotNull(path, request);
        return request;
    }

    // The JSON that an encrypted request carried
    public JSONObject takeEncrypted(String path) throws Exception {
        return new JSONObject(AesCrypto.decrypt(take(path).getBody().readUtf8()));
    }

    // Starts the SDK as an app does; the init's result
    public DataModel init(String params) throws InterruptedException {
        SdkRequest request = new SdkRequest();
        request.setParams(params);
        // results::add is the listener, so this init's result and later ones go into the same
        // queue that result reads.
        ConfigManager.getInstance().init(RuntimeEnvironment.getApplication(), request, results::add);
        return result();
    }

    // Starts the SDK and waits for its init to end
    public void start() throws Exception {
        assertEquals("00000", code(init("{\"app_id\":\"app1\",\"app_secret\":\"secret\"}")));
        // Waiting for the config fetch makes sure init's follow-up calls have reached the server
        // before a test goes on.
        take(FETCH_CONFIG);
    }

    // The next result the app's listener hears
    public DataModel result() throws InterruptedException {
        DataModel model = results.poll(10, TimeUnit.SECONDS);
        // Idling the main looper runs main-thread work queued along with the result, such as
        // hiding a loading view, before the test checks it.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(model);
        return model;
    }

    /**
     * Parses the DataModel's result string as JSON; code then reads its "code" field, and
     * getString throws if that field is absent.
     */
    public static JSONObject json(DataModel model) throws Exception {
        return new JSONObject(model.getResult());
    }

    public static String code(DataModel model) throws Exception {
        return json(model).getString("code");
    }
}
