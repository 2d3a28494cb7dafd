/*
 * RequestError for 401 and 403 responses; it carries no cause.
 */
package network;

import http.HttpResult;

public final class AuthError extends RequestError {
    public AuthError(HttpResult response) {
        super(response, null);
    }
}
