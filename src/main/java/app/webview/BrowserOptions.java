/*
 * Browser option for openUrlInApp: whether a custom tab shows the page title.
 */
package app.webview;

public final class BrowserOptions {
    public boolean showTitle;
}
