/*
 * Runs LoginManager.init against a local HTTPS MockWebServer that has two queued answers: a 200
 * with a JSON result code, then a 500. The first init must call back 0 and post a JSON body whose
 * msgReq holds the app id in msgHeader and a 32-character sign in msgBody. The second init must
 * call back a non-zero code. Before the calls, the static configUrl is pointed at the server.
 */
package com.obnolio.loginmobileauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginManagerTest {

    @Test
    public void initPostsTheSignedConfigRequestAndCallsBackWhetherItWasAnswered() throws Exception {
        // HttpUtil trusts the platform's trust store: the test server's certificate goes into it
        TrustedTestCertificate trusted = new TrustedTestCertificate();
        MockWebServer server = new MockWebServer();
        // The server presents the certificate that TrustedTestCertificate placed in the trust
        // store.
        server.useHttps(trusted.serverCertificates().sslSocketFactory(), false);
        // Answers are served in order: this one goes to the first init, the 500 to the second.
        server.enqueue(new MockResponse().setBody("{\"resultCode\":\"103000\"}"));
        server.enqueue(new MockResponse().setResponseCode(500));
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        LoginManager.configUrl = "https://127.0.0.1:" + server.getPort() + "/config";
        try {
            assertEquals(0, init());
            JSONObject request = new JSONObject(server.takeRequest().getBody().readUtf8()).getJSONObject("msgReq");
            assertEquals("app1", request.getJSONObject("msgHeader").getString("appId"));
            // Only the sign's length is checked, not its value.
            assertEquals(32, request.getJSONObject("msgBody").getString("sign").length());
            assertNotEquals(0, init());
        } finally {
            // The finally block stops the server and removes the trust settings even when an
            // assertion fails.
            server.shutdown();
            trusted.close();
        }
    }

    private int init() throws InterruptedException {
        List<Integer> codes = new ArrayList<>();
        LoginManager.getInstance().init(RuntimeEnvironment.getApplication(), "app1", "key1", codes::add);
        // Polls up to 1500 times at 10 ms, about 15 seconds, idling the main looper each round so
        // posted callbacks run. If no code came, codes.get(0) throws IndexOutOfBoundsException.
        for (int i = 0; i < 1500 && codes.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return codes.get(0);
    }
}
