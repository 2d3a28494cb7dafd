// Stand-in for the wallet remote call that sends a payment data request to Google Play services.
package remotecalls;

import com.google.android.gms.tasks.TaskCompletionSource;

import wallet.PaymentRequestBuilder;

public final class RequestCallback {
    public final PaymentRequestBuilder builder;
    public final int kind;

    public RequestCallback(PaymentRequestBuilder builder, int kind) {
        this.builder = builder;
        this.kind = kind;
    }

    /** 23: loadPaymentData; a null payment leaves the task open for the client to cancel. */
    public void accept(String payment, TaskCompletionSource source) {
        switch (kind) {
            case 23:
                if (payment != null) {
                    source.setResult(payment);
                }
                return;
            default:
                source.setException(new UnsupportedOperationException("remote call " + kind));
        }
    }
}
