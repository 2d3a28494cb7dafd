/*
 * Runnable that performs one of two actions on a PaymentActivity's main WebView, chosen by kind: 0
 * injects the activity's scripts into it, and any other value stops its current load.
 */
package app.payment2;

import com.obsaria.sdk.payment.PaymentActivity;

public final class ActivityRunnable implements Runnable {
    public final int kind;
    public final PaymentActivity activity;

    public ActivityRunnable(PaymentActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        PaymentActivity paymentActivity = this.activity;
        switch (this.kind) {
            case 0:
                paymentActivity.injectScripts(paymentActivity.mainWebView);
                return;
            default:
                paymentActivity.mainWebView.stopLoading();
                return;
        }
    }
}
