// Stand-in for the wallet API's feature constants (play-services-wallet).
package wallet;

import features.Feature;

public final class PaymentApi {
    public static final Feature FEATURE = new Feature("payment_data_request", 1);
}
