// Stand-in for com.google.android.gms.wallet.PaymentDataRequest built from JSON (play-services-wallet).
package wallet;

public final class PaymentRequestBuilder {
    public boolean isJsonRequest;
    public String json;
}
