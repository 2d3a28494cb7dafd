/*
 * Back handler for card entry, enabled from construction. It finishes the activity with result
 * -999 and a "Buyer cancelled" intent, the same cancel result that the payment page's exit dialog
 * uses.
 */
package navigation;

import androidx.activity.OnBackPressedCallback;

import com.google.android.gms.common.api.internal.Utils;
import com.obsaria.sdk.payment.CardEntryActivity;

public final class BackPressCallback extends OnBackPressedCallback {
    public final CardEntryActivity activity;

    public BackPressCallback(CardEntryActivity cardEntryActivity) {
        super(true);
        this.activity = cardEntryActivity;
    }

    @Override
    public void handleOnBackPressed() {
        activity.setResult(-999, Utils.resultIntent("Buyer cancelled", -999, ""));
        activity.finish();
    }
}
