package app.webview;

import android.os.Message;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import io.flutter.plugins.urllauncher.WebViewActivity;

public final class MultiWindowChromeClient extends WebChromeClient {
    public final WebViewActivity activity;

    public MultiWindowChromeClient(WebViewActivity webViewActivity) {
        this.activity = webViewActivity;
    }

    /**
     * Each new window gets a bare WebView whose client forwards every navigation to activity.webView.
     * The transport must carry that view before sendToTarget, and true reports that a window was
     * created.
     */
    @Override
    public final boolean onCreateWindow(WebView webView, boolean isDialog, boolean isUserGesture, Message message) {
        ActivityWebViewClient webViewClient = new ActivityWebViewClient(this, 0);
        WebView popupView = new WebView(this.activity.webView.getContext());
        popupView.setWebViewClient(webViewClient);
        ((WebView.WebViewTransport) message.obj).setWebView(popupView);
        message.sendToTarget();
        return true;
    }
}
