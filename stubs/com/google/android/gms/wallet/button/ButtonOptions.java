// Stand-in for the Google Pay button options (play-services-wallet); d holds the allowed payment methods JSON.
package com.google.android.gms.wallet.button;

import wallet.ButtonOptionsBuilder;

public final class ButtonOptions {
    public String d;

    public static ButtonOptionsBuilder g() {
        return new ButtonOptionsBuilder();
    }
}
