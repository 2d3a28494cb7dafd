/*
 * Sends requests through HttpQueue to a local HTTP server that replies with the status named in
 * the request path. It checks which result reaches the callbacks for each status, and for one more
 * request made after the server has stopped. A second test fixes the output of the Utils helpers:
 * SHA-256 hex, URLs stripped of their scheme, result Intent extras and query-to-JSON.
 */
package core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.google.android.gms.common.api.internal.Utils;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import network.AuthError;
import network.CardFetchRequest;
import network.NetworkFailureError;
import network.OfflineError;
import network.ServerFailureError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RequestStackTest {
    @Test
    public void answersAndFailuresReachTheirCallbacks() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build the base URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            // The path gives the status to send: "/401" becomes the substring "401" and a 401
            // reply, and every reply has the same body.
            int status = Integer.parseInt(exchange.getRequestURI().getPath().substring(1));
            byte[] body = "TxnStatus=0".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String base = "http://localhost:" + server.getAddress().getPort() + "/";
        List<Object> answers = new ArrayList<>();
        HttpQueue queue = new HttpQueue();
        for (String path : new String[]{"200", "401", "503", "404"}) {
            // The success and error callbacks add to the same list, so the assertions can tell
            // outcomes apart only by their type or value.
            queue.add(new CardFetchRequest(base + path, answers::add, answers::add));
        }
        // Waits at most 250 rounds of 20 ms, about five seconds, and stops once four answers are
        // in. Each round drains the main looper so anything posted to it runs.
        for (int i = 0; i < 250 && answers.size() < 4; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Once the server has stopped, the next request cannot connect, and the test expects it as
        // the fifth answer, an OfflineError.
        server.stop(0);
        queue.add(new CardFetchRequest(base + "200", answers::add, answers::add));
        for (int i = 0; i < 250 && answers.size() < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(answers.contains("TxnStatus=0"));
        assertEquals(1, answers.stream().filter(a -> a instanceof AuthError && ((AuthError) a).response.statusCode == 401).count());
        assertEquals(1, answers.stream().filter(a -> a instanceof ServerFailureError).count());
        assertEquals(1, answers.stream().filter(a -> a instanceof NetworkFailureError).count());
        assertTrue(answers.get(4) instanceof OfflineError);
    }

    @Test
    public void helpersHashCompareAndBuildResults() {
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", Utils.sha256("abc"));
        assertEquals("shop.test/return?a=1", Utils.stripScheme("HTTPS://Shop.test/Return?a=1"));
        assertEquals(Utils.stripScheme("http://shop.test/x"), Utils.stripScheme("https://shop.test/x"));
        Intent result = Utils.resultIntent("Declined", 1, "raw");
        assertEquals(1, result.getIntExtra("TxnStatus", 0));
        assertEquals("Declined", result.getStringExtra("TxnMessage"));
        assertEquals("raw", result.getStringExtra("RawResponse"));
        // A URI with no query gives an empty string rather than an empty JSON object.
        assertEquals("", Utils.queryToJson(Uri.parse("https://shop.test/return")));
        assertEquals("{\"TxnStatus\":\"0\"}", Utils.queryToJson(Uri.parse("https://shop.test/return?TxnStatus=0")));
    }
}
