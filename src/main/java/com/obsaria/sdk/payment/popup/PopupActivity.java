/*
 * Popup page: hides the base layout, shows only the WebView, routes its events through
 * ActivityWebViewClient kind 3 and loads the URL extra.
 */
package com.obsaria.sdk.payment.popup;

import android.os.Bundle;
import android.view.View;

import app.payment2.PaymentBaseActivity;
import app.webview.ActivityWebViewClient;
import popup.PopupPresenter;

public final class PopupActivity extends PaymentBaseActivity {
    public PopupPresenter presenter;
    /**
     * Script that replaces window.close, so a page's close call turns into a navigation to
     * eghl:close_pop instead of closing a window.
     */
    public final String windowCloseScript = "window.close = function() { window.location.href = 'eghl:close_pop'; };";

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        presenter = new PopupPresenter(this);
        rootLayout.setVisibility(View.GONE);
        mainWebView.setVisibility(View.VISIBLE);
        mainWebView.setWebViewClient(new ActivityWebViewClient(this, 3));
        mainWebView.loadUrl(getIntent().getStringExtra("URL"));
    }
}
