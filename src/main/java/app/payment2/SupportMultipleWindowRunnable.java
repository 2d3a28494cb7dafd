package app.payment2;

import android.webkit.WebSettings;

import com.google.android.gms.common.api.internal.w_2;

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
        w_2.e("PaymentActivity", "closeSupportMultipleWindow: " + enabled);
    }
}
