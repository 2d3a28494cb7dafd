/*
 * RequestError for responses with status 500 or higher; it carries no cause.
 */
package network;

import http.HttpResult;

public final class ServerFailureError extends RequestError {
    public ServerFailureError(HttpResult response) {
        super(response, null);
    }
}
