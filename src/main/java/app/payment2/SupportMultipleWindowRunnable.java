/*
 * UI-thread task posted by JsBridge.closeSupportMultipleWindow. It applies the page's requested
 * flag to the main WebView's multiple-window setting and logs the new value.
 */
package app.payment2;

import android.webkit.WebSettings;

import com.google.android.gms.common.api.internal.Logger;

public final class SupportMultipleWindowRunnable implements Runnable {
    public final JsBridge bridge;
    public final boolean enabled;

    public SupportMultipleWindowRunnable(JsBridge jsBridge, boolean enabled) {
        this.bridge = jsBridge;
        this.enabled = enabled;
    }

    @Override
    public final void run() {
        WebSettings settings = this.bridge.activity.mainWebView.getSettings();
        boolean enabled = this.enabled;
        settings.setSupportMultipleWindows(enabled);
        Logger.log("PaymentActivity", "closeSupportMultipleWindow: " + enabled);
    }
}
