/*
 * Payment expiry countdown whose one-second tick only logs. When it runs out, it marks the
 * router's PaymentInteractorImpl as expired, reports failure through the router, shows a short
 * "Payment expired." toast and clears the host's timerStarted flag.
 */
package app.payment2;

import android.os.CountDownTimer;
import android.widget.Toast;

import com.obsaria.sdk.payment.PaymentActivity;
import com.google.android.gms.common.api.internal.Logger;

import core.PaymentRouter;

public final class PaymentTimer extends CountDownTimer {
    public final HostInteractor host;
    public final PaymentRouter paymentRouter;

    public PaymentTimer(HostInteractor hostInteractor, long millisInFuture, PaymentRouter paymentRouter) {
        // The second argument is the tick interval in milliseconds, and millisInFuture is the
        // total time before onFinish.
        super(millisInFuture, 1000L);
        this.host = hostInteractor;
        this.paymentRouter = paymentRouter;
    }

    @Override
    public final void onFinish() {
        Logger.log("HostInteractor", "goFinish():: payment timer");
        ((PaymentInteractorImpl) paymentRouter.paymentInteractor).expired = true;
        paymentRouter.onResultFailure();
        Toast.makeText((PaymentActivity) paymentRouter.activity, "Payment expired.", Toast.LENGTH_SHORT).show();
        this.host.timerStarted = false;
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        Logger.log("HostInteractor", "onTick():: payment timer");
    }
}
