/*
 * RequestError for socket timeouts; it keeps the timeout exception as its cause.
 */
package network;

import http.HttpResult;

public final class ConnectionError extends RequestError {
    public ConnectionError(HttpResult response, Throwable cause) {
        super(response, cause);
    }
}
