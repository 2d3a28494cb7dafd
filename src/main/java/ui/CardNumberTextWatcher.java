/*
 * Keeps the card number field grouped as the user types and passes its digits on to update the
 * card brand; only kind 1 acts. Rewriting the text fires afterTextChanged again, so the formatting
 * flag makes that nested call return early.
 */
package ui;

import android.text.Editable;
import android.text.TextWatcher;

import com.obsaria.sdk.payment.CardEntryActivity;

public final class CardNumberTextWatcher implements TextWatcher {
    public final CardEntryActivity activity;
    public final int kind;
    /**
     * True only while the field is being rewritten here, which blocks re-entry.
     */
    public boolean formatting = false;

    public CardNumberTextWatcher(CardEntryActivity cardEntryActivity, int i) {
        this.activity = cardEntryActivity;
        this.kind = i;
    }

    /** Groups as populateCardFields does: three groups of four, then the rest, so 19 digits fit the 22-char limit. */
    public static String group(String chars) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < chars.length(); i++) {
            // Dashes go only before positions 4, 8 and 12; for example "4111111111111111" becomes
            // "4111-1111-1111-1111", and 19 digits give groups of 4-4-4-7.
            if (i > 0 && i % 4 == 0 && i <= 12) {
                sb.append('-');
            }
            sb.append(chars.charAt(i));
        }
        return sb.toString();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        switch (this.kind) {
            case 1:
                if (formatting) {
                    return;
                }
                // '*' is kept so a masked saved card ("411111******1111") keeps its shape.
                String chars = editable.toString().replaceAll("[^0-9*]", "");
                String grouped = group(chars);
                // The field is rewritten only when its text differs, so an already grouped value
                // causes no setText and no cursor jump.
                if (!grouped.equals(editable.toString())) {
                    formatting = true;
                    try {
                        activity.cardNumberInput.setText(grouped);
                        // After a rewrite the cursor moves to the end, even when the edit was made
                        // mid-field.
                        activity.cardNumberInput.setSelection(activity.cardNumberInput.length());
                    } finally {
                        // finally clears the flag even if setText throws, so later edits are not
                        // ignored.
                        formatting = false;
                    }
                }
                String digits = chars.replace("*", "");
                // The brand lookup is skipped for an empty or fully masked value.
                if (!digits.isEmpty()) {
                    activity.updateCardBrand(digits);
                }
                return;
            default:
                return;
        }
    }
}
