package web;

import android.app.Activity;
import android.os.Message;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import app.webview.ActivityWebViewClient;
import windows.PopupWindowHost;

public final class PopupChromeClient extends WebChromeClient {
    public final PopupWindowHost host;

    public PopupChromeClient(Activity activity, WebView popupWebView) {
        this.host = new PopupWindowHost(activity, this);
    }

    /**
     * A WebView may back only one window, so each window gets a fresh one; its page starts are
     * handed to PopupActivity.
     */
    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        WebView window = new WebView(host.context);
        window.setWebViewClient(new ActivityWebViewClient(host, 4));
        ((WebView.WebViewTransport) resultMsg.obj).setWebView(window);
        resultMsg.sendToTarget();
        return true;
    }
}
