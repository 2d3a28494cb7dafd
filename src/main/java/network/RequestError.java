/*
 * Base failure type carrying the HTTP result; the message for status 503 reads "HTTP 503".
 */
package network;

import http.HttpResult;

public class RequestError extends Exception {
    public final HttpResult response;

    public RequestError(HttpResult response, Throwable cause) {
        super("HTTP " + response.statusCode, cause);
        this.response = response;
    }
}
