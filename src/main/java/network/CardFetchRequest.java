/*
 * A URL plus the two callbacks HttpQueue posts on the main thread: one for the body text and one
 * for a RequestError.
 */
package network;

import retry.RequestTimeoutPolicy;

public final class CardFetchRequest {
    public final String url;
    public final ResponseCallback responseCallback;
    public final ErrorCallback errorCallback;
    /**
     * Not final, so a caller can replace the timeout policy before the request is queued.
     */
    public RequestTimeoutPolicy retryPolicy = new RequestTimeoutPolicy(RequestTimeoutPolicy.DEFAULT_TIMEOUT_MS);

    public CardFetchRequest(String url, ResponseCallback responseCallback, ErrorCallback errorCallback) {
        this.url = url;
        this.responseCallback = responseCallback;
        this.errorCallback = errorCallback;
    }
}
