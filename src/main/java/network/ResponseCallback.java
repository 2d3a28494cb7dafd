/*
 * Receives a successful request's body text on the main thread from HttpQueue.
 */
package network;

public interface ResponseCallback {
    void handleResponse(String response);
}
