/*
 * Immutable response record holding status, headers, declared length and body stream; HttpQueue
 * closes content on every path that gets a status.
 */
package http;

import java.io.InputStream;
import java.util.List;

import net.HttpHeader;

public final class HttpResult {
    public final int statusCode;
    public final List<HttpHeader> headers;
    /**
     * -1 when unknown, as in HttpQueue's results for timeouts and I/O failures.
     */
    public final int contentLength;
    public final InputStream content;

    public HttpResult(int statusCode, List<HttpHeader> headers, int contentLength, InputStream content) {
        this.statusCode = statusCode;
        this.headers = headers;
        this.contentLength = contentLength;
        this.content = content;
    }
}
