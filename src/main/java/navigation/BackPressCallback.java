package navigation;

import androidx.activity.OnBackPressedCallback;

import com.google.android.gms.common.api.internal.W_2;
import com.obsaria.sdk.payment.CardEntryActivity;

public final class BackPressCallback extends OnBackPressedCallback {
    public final CardEntryActivity activity;

    public BackPressCallback(CardEntryActivity cardEntryActivity) {
        super(true);
        this.activity = cardEntryActivity;
    }

    @Override
    public void handleOnBackPressed() {
        activity.setResult(-999, W_2.c("Buyer cancelled", -999, ""));
        activity.finish();
    }
}
