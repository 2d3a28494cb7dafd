/*
 * Checkbox listener shared by two callers and selected by kind: one gates the card entry submit
 * button, and the other relays the change to a Chip's stored listener.
 */
package app.payment2;

import android.view.KeyEvent;
import android.widget.CompoundButton;

import com.obsaria.sdk.payment.CardEntryActivity;
import com.google.android.material.chip.Chip;

public final class CheckedChangeHandler implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final KeyEvent.Callback target;

    public CheckedChangeHandler(KeyEvent.Callback target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        // kind 0 toggles the card entry submit control, any other kind forwards to the chip's own listener
        switch (this.kind) {
            case 0:
                CardEntryActivity cardEntryActivity = (CardEntryActivity) this.target;
                // When tokenizing is not required, the checkbox has no effect. When it is
                // required, the submit button is enabled only while the box is checked.
                if (cardEntryActivity.getTokenizeRequired()) {
                    cardEntryActivity.getSubmitButton().setEnabled(checked);
                    return;
                }
                return;
            default:
                // The Chip may have no listener set, and a null one makes the change a no-op.
                CompoundButton.OnCheckedChangeListener listener = ((Chip) this.target).onCheckedChangeListener;
                if (listener == null) {
                    return;
                }
                listener.onCheckedChanged(compoundButton, checked);
                return;
        }
    }
}
