/*
 * Runs each CardFetchRequest on a thread pool and reports back on the main thread. The worker
 * fetches through sdk.fetchUrl and reads a 2xx body as UTF-8 text for the response callback. A
 * non-2xx status, a timeout or another IOException becomes a RequestError subclass for the error
 * callback. Either callback is posted through mainHandler, so callback code may touch the UI.
 */
package core;

import android.os.Handler;
import android.os.Looper;

import app.payment.EghlSdk;

import http.HttpResult;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import network.AuthError;
import network.CardFetchRequest;
import network.ConnectionError;
import network.NetworkFailureError;
import network.OfflineError;
import network.RequestError;
import network.ServerFailureError;

public final class HttpQueue {
    /**
     * Cached pool: it starts a thread for each concurrent request and reuses idle threads, with no
     * upper bound on the thread count.
     */
    public final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Bound to the main looper, so every posted callback runs on the UI thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final EghlSdk sdk = new EghlSdk();

    public final void add(CardFetchRequest request) {
        executor.execute(() -> {
            RequestError error;
            try {
                HttpResult result = sdk.fetchUrl(request, new HashMap<>());
                int status = result.statusCode;
                if (status >= 200 && status < 300) {
                    // The body is read on the worker thread; only the finished string crosses to
                    // the main thread.
                    String body = read(result.content);
                    mainHandler.post(() -> request.responseCallback.handleResponse(body));
                    return;
                }
                // A non-2xx body is closed unread.
                if (result.content != null) {
                    result.content.close();
                }
                // Mapping: 401 and 403 give AuthError, 500 and above give ServerFailureError, and
                // any other non-2xx status (for example 404 or a 3xx) gives NetworkFailureError.
                if (status == 401 || status == 403) {
                    error = new AuthError(result);
                } else if (status >= 500) {
                    error = new ServerFailureError(result);
                } else {
                    error = new NetworkFailureError(result);
                }
            } catch (SocketTimeoutException e) {
                // SocketTimeoutException is a subclass of IOException, so this catch must come
                // first. Both failures carry a result with status 0, no headers, length -1 and no
                // body, so the message reads "HTTP 0".
                error = new ConnectionError(new HttpResult(0, new ArrayList<>(), -1, null), e);
            } catch (IOException e) {
                error = new OfflineError(new HttpResult(0, new ArrayList<>(), -1, null), e);
            }
            // Copied to a final local because the lambda cannot capture error, which is assigned
            // in several branches.
            RequestError failure = error;
            mainHandler.post(() -> request.errorCallback.handleError(failure));
        });
    }

    private static String read(InputStream content) throws IOException {
        // A missing body reads as an empty string.
        if (content == null) {
            return "";
        }
        // try-with-resources closes the stream even when a read fails.
        try (InputStream in = content) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }
}
