/*
 * Calls every WebApi method once against a MockWebServer. For each call it compares the request
 * the server records (method, path, User-Agent and form body) with what that method's annotations
 * should produce. Responses are queued in call order, and each call is followed by exactly one
 * takeRequest, so each request stays paired with its check.
 */
package com.telvolio.webapp.api;

import static org.junit.Assert.assertEquals;

import com.telvolio.webapp.modes.UpdateMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

@RunWith(RobolectricTestRunner.class)
public class WebApiTest {

    private final MockWebServer server = new MockWebServer();

    private String sent(Call<?> call) throws Exception {
        call.execute();
        return taken();
    }

    /** The request as the server saw it: method, path, User-Agent, form body. */
    private String taken() throws InterruptedException {
        // takeRequest blocks until a request arrives and hands requests out in arrival order. A
        // GET has an empty body, which leaves a trailing space.
        RecordedRequest request = server.takeRequest();
        return request.getMethod() + " " + request.getPath() + " " + request.getHeader("User-Agent") + " "
                + request.getBody().readUtf8();
    }

    @Test
    public void eachCallReachesTheServerInTheShapeOfItsAnnotations() throws Exception {
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        // One queued response per call, eleven in all. Only the first, for getUpdateInfo, carries
        // update fields.
        for (int i = 0; i < 11; i++) {
            server.enqueue(new MockResponse().setBody(i == 0 ? "{\"versionCode\":2,\"force\":true}" : "{\"imageUrl\":\"a.png\"}"));
        }
        // Every method is given the full server URL, which replaces this base address; the
        // requests reaching the server's random port show that it does.
        WebApi api = new Retrofit.Builder().baseUrl("http://127.0.0.1/").addConverterFactory(GsonConverterFactory.create())
                .build().create(WebApi.class);
        String url = server.url("/api?id=7").toString();
        // Calls that set no User-Agent of their own carry OkHttp's default one.
        String okhttp = " /api?id=7 okhttp/3.14.9 ";
        try {
            UpdateMode update = api.getUpdateInfo(url).execute().body();
            assertEquals("2 true", update.versionCode + " " + update.force);
            assertEquals("GET /api?id=7 App android ", taken());
            assertEquals("POST" + okhttp + "vno=1.0", sent(api.getIpInfo(url, "1.0")));
            assertEquals("POST" + okhttp + "mark=m&inid=i&type=1&redpacket_id=r",
                    sent(api.submitRedPacket(url, "m", "i", "1", "r")));
            assertEquals("POST" + okhttp + "mark=m&inid=i&type=1&deviceid=d&redpacket_id=r",
                    sent(api.getRedPacket(url, "m", "i", "1", "d", "r")));
            // Form fields are URL-encoded, so the data value {} is sent as %7B%7D.
            assertEquals("POST /api?id=7 UA/1 mark=m&inid=i&type=1&advtype=a&data=%7B%7D",
                    sent(api.getThreePartyAd(url, "UA/1", "m", "i", "1", "a", "{}")));
            assertEquals("POST /api?id=7 App android appid=1&version=2&mainurl=u&jsno=3&cssno=4&brand=b&model=m&osver=15",
                    sent(api.uploadAppVersion(url, "1", "2", "u", "3", "4", "b", "m", "15")));
            assertEquals("a.png", api.getAdveInfo(url).execute().body().imageUrl);
            assertEquals("GET /api?id=7 App android ", taken());
            assertEquals("GET /api?id=7 UA/2 ", sent(api.getAdveInfoWithAgent(url, "UA/2")));
            assertEquals("GET /api?id=7 UA/3 ", sent(api.getNoticeListWithAgent(url, "UA/3")));
            // getNoticeList hands back the raw body, read here as a string, instead of a converted
            // object.
            assertEquals("{\"imageUrl\":\"a.png\"}", api.getNoticeList(url).execute().body().string());
            assertEquals("GET" + okhttp, taken());
            assertEquals("GET" + okhttp, sent(api.getNoticeDetail(url)));
        } finally {
            server.shutdown();
        }
    }
}
