/*
 * RequestError for I/O failures other than timeouts; it keeps the exception as its cause.
 */
package network;

import http.HttpResult;

public final class OfflineError extends RequestError {
    public OfflineError(HttpResult response, Throwable cause) {
        super(response, cause);
    }
}
