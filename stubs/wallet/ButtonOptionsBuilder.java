// Stand-in for the Google Pay ButtonOptions.Builder (play-services-wallet).
package wallet;

import com.google.android.gms.wallet.button.ButtonOptions;

public final class ButtonOptionsBuilder {
    public final ButtonOptions options = new ButtonOptions();
}
