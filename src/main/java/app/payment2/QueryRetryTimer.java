/*
 * Waits five seconds, ignoring its 100 ms ticks, and then reruns the status query with the extras
 * and router held in the ViewModelFactory. retryCount is incremented before each rerun, so
 * starting from a fresh interactor it reads 2 after two expiries.
 */
package app.payment2;

import android.os.Bundle;
import android.os.CountDownTimer;

import core.PaymentRouter;
import viewmodel.ViewModelFactory;

public final class QueryRetryTimer extends CountDownTimer {
    public final ViewModelFactory retryState;

    public QueryRetryTimer(ViewModelFactory viewModelFactory) {
        super(5000L, 100L);
        this.retryState = viewModelFactory;
    }

    @Override
    public final void onFinish() {
        ViewModelFactory viewModelFactory = this.retryState;
        PaymentInteractorImpl paymentInteractorImpl = (PaymentInteractorImpl) viewModelFactory.paymentInteractor;
        paymentInteractorImpl.retryCount++;
        paymentInteractorImpl.executeQuery((Bundle) viewModelFactory.paymentParams, (PaymentRouter) viewModelFactory.paymentRouter);
    }

    @Override
    public final void onTick(long millisUntilFinished) {
    }
}
