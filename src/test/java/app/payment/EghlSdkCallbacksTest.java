/*
 * Exercises callback-style entry points of EghlSdk under Robolectric, with one behaviour per test.
 * fetchUrl runs against a JDK HttpServer on a free port. wrapComponents and then are fed in-memory
 * components and already finished Tasks. onResultReceived is checked through the newest ShadowLog
 * entry under the ProfileInstaller tag. Two further tests pin the bounds messages of zzdy and the
 * Map.Entry behaviour of zzgo.
 */
package app.payment;

import static org.junit.Assert.*;

import android.util.Log;
import com.google.android.gms.internal.auth.zzdy;
import com.google.android.gms.internal.auth.zzgo;
import com.google.android.gms.internal.auth.zzgu;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.sun.net.httpserver.HttpServer;
import auth.AuthTaskException;
import components.ComponentFactory;
import components.RegisteredComponent;
import http.HttpResult;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.AbstractMap.SimpleEntry;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import network.CardFetchRequest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class EghlSdkCallbacksTest {
    private final EghlSdk sdk = new EghlSdk();

    @Test
    public void fetchUrlKeepsBodyOpenAndSplitsRepeatedHeaders() throws IOException {
        // Port 0 lets the OS pick a free port, which is then read back through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", ex -> {
            // One handler serves both paths. The /empty path answers 204 with no body, and any
            // other path answers 200 with the five bytes of hello. Both responses carry two X-Card
            // headers.
            boolean empty = ex.getRequestURI().getPath().equals("/empty");
            ex.getResponseHeaders().add("X-Card", "a");
            ex.getResponseHeaders().add("X-Card", "b");
            // In the JDK server a length of -1 means no response body, and 5 fixes the length to
            // the bytes written next.
            ex.sendResponseHeaders(empty ? 204 : 200, empty ? -1 : 5);
            if (!empty) ex.getResponseBody().write("hello".getBytes());
            ex.close();
        });
        server.start();
        String base = "http://localhost:" + server.getAddress().getPort();
        try {
            HttpResult ok = sdk.fetchUrl(new CardFetchRequest(base + "/card", null, null), Map.of("Accept", "*/*"));
            assertEquals(200, ok.statusCode);
            assertEquals(5, ok.contentLength);
            // The body is still readable after fetchUrl returns, so the caller reads it and must
            // close it.
            assertEquals("hello", new String(ok.content.readAllBytes()));
            ok.content.close();
            // Repeated headers come back as separate name and value entries; sorting makes the
            // check independent of their order.
            assertEquals(Arrays.asList("a", "b"), ok.headers.stream()
                    .filter(h -> h.name.equalsIgnoreCase("X-Card")).map(h -> h.value).sorted().toList());

            HttpResult empty = sdk.fetchUrl(new CardFetchRequest(base + "/empty", null, null), Map.of());
            assertEquals(204, empty.statusCode);
            // With no body the result reports length -1 and a null content stream, so content must
            // be null-checked before use.
            assertEquals(-1, empty.contentLength);
            assertNull(empty.content);
        } finally {
            server.stop(0);
        }
    }

    private static RegisteredComponent component(String name, ComponentFactory factory) {
        return new RegisteredComponent(name, null, null, 0, 0, factory, null);
    }

    @Test
    public void wrapComponentsKeepsOrderAndWrapsOnlyNamedOnes() {
        RegisteredComponent named = component("auth", c -> "built from " + c);
        RegisteredComponent unnamed = component(null, c -> null);
        // The named component should be replaced by a new wrapper in its original position, while
        // the nameless one passes through as the same object.
        List<?> wrapped = sdk.wrapComponents(() -> Arrays.asList(named, unnamed));

        assertEquals(2, wrapped.size());
        RegisteredComponent first = (RegisteredComponent) wrapped.get(0);
        assertNotSame(named, first);
        assertEquals("auth", first.name);
        // The wrapper's factory still delegates to the original, so create("box") yields "built
        // from box".
        assertEquals("built from box", first.factory.create("box"));
        assertSame(unnamed, wrapped.get(1));
    }

    @Test
    public void thenMapsFailuresToInternalError() {
        assertTrue(((Task<?>) sdk.then(Tasks.forResult("x"))).isSuccessful());

        // A failed Task becomes an AuthTaskException with code INTERNAL_ERROR that keeps the
        // original message, here boom.
        Exception failed = ((Task<?>) sdk.then(Tasks.forException(new IllegalStateException("boom")))).getException();
        assertEquals("INTERNAL_ERROR", ((AuthTaskException) failed).code);
        assertEquals("boom", failed.getMessage());

        // A canceled Task has no exception of its own, so the mapped error carries an empty
        // message.
        Exception canceled = ((Task<?>) sdk.then(Tasks.forCanceled())).getException();
        assertEquals("INTERNAL_ERROR", ((AuthTaskException) canceled).code);
        assertEquals("", canceled.getMessage());
    }

    @Test
    public void onResultReceivedLogsErrorCodesWithPayload() {
        String[] names = {"RESULT_BASELINE_PROFILE_NOT_FOUND", "RESULT_IO_EXCEPTION", "RESULT_PARSE_EXCEPTION"};
        // Codes 6 to 8 map to names[code - 6], so 7 maps to RESULT_IO_EXCEPTION. Each is logged at
        // ERROR with the payload attached as the throwable.
        for (int code = 6; code <= 8; code++) {
            IOException payload = new IOException("code " + code);
            sdk.onResultReceived(code, payload);
            ShadowLog.LogItem item = last();
            assertEquals(Log.ERROR, item.type);
            assertEquals(names[code - 6], item.msg);
            assertSame(payload, item.throwable);
        }
        // A code outside that range is logged at DEBUG with an empty message.
        sdk.onResultReceived(9, null);
        assertEquals(Log.DEBUG, last().type);
        assertEquals("", last().msg);
    }

    /**
     * Returns the newest ProfileInstaller entry, and throws if nothing has been logged under that
     * tag.
     */
    private static ShadowLog.LogItem last() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("ProfileInstaller");
        return logs.get(logs.size() - 1);
    }

    @Test
    public void zzdyChecksBothBounds() {
        // The view covers four of five bytes from offset 0, so index 3 is the last valid index and
        // yields 4.
        zzdy bytes = new zzdy(new byte[] {1, 2, 3, 4, 5}, 0, 4);
        assertEquals(4, bytes.zza(3));
        for (int i : new int[] {-1, 4}) {
            try {
                bytes.zza(i);
                fail("index " + i);
            } catch (ArrayIndexOutOfBoundsException e) {
                // Each bound has its own message: -1 fails the lower check, and 4 equals the
                // length of four.
                assertEquals(i < 0 ? "Index < 0: -1" : "Index > length: 4, 4", e.getMessage());
            }
        }
        // Offset 0 plus length 3 runs past a two-byte array, so the constructor itself throws.
        assertThrows(IndexOutOfBoundsException.class, () -> new zzdy(new byte[2], 0, 3));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void zzgoIsAMapEntryThatRespectsImmutability() {
        zzgu map = new zzgu();
        zzgo entry = new zzgo(map, (Comparable) "k", "v");
        // Equality follows the Map.Entry contract, so a SimpleEntry with the same key and value
        // counts as equal.
        assertEquals(entry, new SimpleEntry<>("k", "v"));
        assertNotEquals(entry, new SimpleEntry<>("k", "w"));
        // The hash is the key hash XOR the value hash, and a null key with a null value hashes to
        // 0.
        assertEquals("k".hashCode() ^ "v".hashCode(), entry.hashCode());
        assertEquals(0, new zzgo(map, null, null).hashCode());

        assertEquals("v", entry.setValue("w"));
        assertEquals("w", entry.getValue());
        // After map.zza() the entry rejects setValue and keeps its last value, w.
        map.zza();
        assertThrows(UnsupportedOperationException.class, () -> entry.setValue("x"));
        assertEquals("w", entry.getValue());
    }
}
