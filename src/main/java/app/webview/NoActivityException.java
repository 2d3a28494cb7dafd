/*
 * Thrown when a URL launch finds no activity; code holds NO_ACTIVITY.
 */
package app.webview;

public final class NoActivityException extends RuntimeException {

    public final String code;

    public NoActivityException() {
        super("Launching a URL requires a foreground activity.");
        this.code = "NO_ACTIVITY";
    }
}
