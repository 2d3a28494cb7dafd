/*
 * Handles a failed status query by ending the payment with status 2 and "Transaction status
 * unknown", passing on the interactor's triggerReturnUrl flag. Fields are untyped and cast at use,
 * so they must hold a PaymentInteractorImpl and a PaymentRouter.
 */
package viewmodel;

import app.payment2.PaymentInteractorImpl;

import com.google.android.gms.common.api.internal.Utils;

import core.PaymentRouter;

public final class ViewModelFactory {
    public final Object paymentInteractor;
    public final Object paymentParams;
    public final Object paymentRouter;

    public ViewModelFactory(Object paymentInteractor, Object paymentParams, Object paymentRouter) {
        this.paymentInteractor = paymentInteractor;
        this.paymentParams = paymentParams;
        this.paymentRouter = paymentRouter;
    }

    public final void onQueryFailed() {
        boolean triggerReturnUrl = ((PaymentInteractorImpl) paymentInteractor).triggerReturnUrl;
        ((PaymentRouter) paymentRouter).deliverResult(2, Utils.resultIntent("Transaction status unknown", 2, ""), triggerReturnUrl);
    }
}
