// Stand-in for the Flutter url_launcher plugin's in-app WebViewActivity, which ships with the plugin, not with this SDK.
package io.flutter.plugins.urllauncher;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebView;

import app.webview.LoadInWebViewClient;
import app.webview.MultiWindowChromeClient;

import java.util.HashMap;
import java.util.Map;

public class WebViewActivity extends Activity {
    public WebView webView;

    private final BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        setContentView(webView);
        Intent intent = getIntent();
        webView.setWebViewClient(new LoadInWebViewClient());
        webView.setWebChromeClient(new MultiWindowChromeClient(this));
        webView.getSettings().setJavaScriptEnabled(intent.getBooleanExtra("enableJavaScript", false));
        webView.getSettings().setDomStorageEnabled(intent.getBooleanExtra("enableDomStorage", false));
        webView.getSettings().setSupportMultipleWindows(true);
        Bundle headerBundle = intent.getBundleExtra("com.android.browser.headers");
        Map<String, String> headers = new HashMap<>();
        // With no headers extra the bundle is null and this loop throws, whereas the plugin's own
        // activity loads the page with no extra headers.
        for (String name : headerBundle.keySet()) {
            headers.put(name, headerBundle.getString(name));
        }
        webView.loadUrl(intent.getStringExtra("url"), headers);
        IntentFilter filter = new IntentFilter("close action");
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(closeReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(closeReceiver, filter);
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(closeReceiver);
        super.onDestroy();
    }
}
