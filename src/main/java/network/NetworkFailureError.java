/*
 * RequestError for non-2xx statuses that are neither 401, 403 nor 500 and above.
 */
package network;

import http.HttpResult;

public final class NetworkFailureError extends RequestError {
    public NetworkFailureError(HttpResult response) {
        super(response, null);
    }
}
