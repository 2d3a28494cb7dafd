/*
 * Wraps an HttpURLConnection's body so that closing it also disconnects. The body is the normal
 * input stream, or the error stream when getInputStream throws, as it does for HTTP error
 * statuses; the error stream can be null.
 */
package http;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public final class ConnectionInputStream extends FilterInputStream {
    public final HttpURLConnection connection;

    public ConnectionInputStream(HttpURLConnection connection) {
        super(body(connection));
        this.connection = connection;
    }

    private static InputStream body(HttpURLConnection connection) {
        try {
            return connection.getInputStream();
        } catch (IOException e) {
            return connection.getErrorStream();
        }
    }

    @Override
    public void close() throws IOException {
        try {
            // in is null when there is no error body; disconnect still runs in the finally block.
            if (in != null) {
                super.close();
            }
        } finally {
            connection.disconnect();
        }
    }
}
