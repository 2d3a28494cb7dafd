package app.payment2;

import com.obsaria.sdk.payment.PaymentActivity;

public final class ActivityRunnable implements Runnable {
    public final int kind;
    public final PaymentActivity activity;

    public ActivityRunnable(PaymentActivity paymentActivity, int i) {
        this.kind = i;
        this.activity = paymentActivity;
    }

    @Override
    public final void run() {
        int i = this.kind;
        PaymentActivity paymentActivity = this.activity;
        switch (i) {
            case 0:
                int ignored = PaymentActivity.flags;
                paymentActivity.injectScripts(paymentActivity.mainWebView);
                return;
            default:
                int ignoredToo = PaymentActivity.flags;
                paymentActivity.mainWebView.stopLoading();
                return;
        }
    }
}
