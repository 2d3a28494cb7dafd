/*
 * Receives a failed request's RequestError on the main thread from HttpQueue.
 */
package network;

public interface ErrorCallback {
    void handleError(RequestError error);
}
