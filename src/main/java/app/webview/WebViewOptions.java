/*
 * WebView settings and request headers for openUrlInApp; any header rules out the custom tab path.
 */
package app.webview;

import java.util.Map;

public final class WebViewOptions {
    public boolean enableJavaScript;
    public boolean enableDomStorage;
    public Map<String, String> headers;
}
