// Stand-in for the Google Pay button options (play-services-wallet); allowedPaymentMethods holds their JSON.
package com.google.android.gms.wallet.button;

import wallet.ButtonOptionsBuilder;

public final class ButtonOptions {
    public String allowedPaymentMethods;

    public static ButtonOptionsBuilder newBuilder() {
        return new ButtonOptionsBuilder();
    }
}
