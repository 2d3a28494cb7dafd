/*
 * When kind 4 is clicked, validates the card form and, if every check passes, copies the fields
 * into the activity's extras and replaces the card screen with PaymentActivity. Each check sets or
 * clears its field's error and is ANDed into valid, so one click flags every bad field instead of
 * stopping at the first. With a saved token only the CVV is checked, and only the CVV, CustConsent
 * and cardPageEnabled are written.
 */
package ui;

import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.obsaria.sdk.payment.CardEntryActivity;
import com.obsaria.sdk.payment.PaymentActivity;

public final class SubmitClickListener implements View.OnClickListener {
    public final CardEntryActivity activity;
    public final int kind;

    public SubmitClickListener(CardEntryActivity cardEntryActivity, int i) {
        this.activity = cardEntryActivity;
        this.kind = i;
    }

    /**
     * Luhn check from the rightmost digit: every second digit is doubled, and 9 is taken off a
     * result above 9. For example "79927398713" sums to 70 and passes. Expects digits only; an
     * empty string passes, so callers check the length first.
     */
    public static boolean luhn(String digits) {
        int sum = 0;
        for (int i = 0; i < digits.length(); i++) {
            int d = digits.charAt(digits.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                d *= 2;
                if (d > 9) {
                    d -= 9;
                }
            }
            sum += d;
        }
        return sum % 10 == 0;
    }

    /**
     * Sets or clears the field error and returns ok, so each call can be ANDed straight into
     * valid.
     */
    private static boolean mark(TextView field, boolean ok, String error) {
        field.setError(ok ? null : error);
        return ok;
    }

    private static boolean markSpinner(Spinner spinner, boolean ok) {
        View selected = spinner.getSelectedView();
        // A spinner has no error of its own; the selected item's view shows the error, with an
        // empty message, when that view is a TextView.
        if (selected instanceof TextView) {
            ((TextView) selected).setError(ok ? null : "");
        }
        return ok;
    }

    @Override
    public void onClick(View view) {
        switch (this.kind) {
            case 4:
                submit();
                return;
            default:
                return;
        }
    }

    public void submit() {
        CardEntryActivity a = this.activity;
        boolean valid = true;
        String cvv = a.cvvInput.getText().toString().trim();
        // The CVV must be 3 or 4 digits unless the activity makes it optional; an optional CVV is
        // still sent as typed, even when empty.
        if (!a.getCvvOptional()) {
            valid &= mark(a.cvvInput, cvv.matches("[0-9]{3,4}"), "Invalid CVV");
        }
        String holder = a.cardHolderInput.getText().toString().trim();
        // Dashes, masking '*' and any other non-digits are removed, so grouped input is checked as
        // plain digits.
        String digits = a.cardNumberInput.getText().toString().replaceAll("[^0-9]", "");
        String expiry = "";
        if (!a.getHasToken()) {
            if (!a.getCardHolderOptional()) {
                valid &= mark(a.cardHolderInput, !holder.isEmpty(), "Card holder name is required");
            }
            valid &= mark(a.cardNumberInput,
                    digits.length() >= 12 && digits.length() <= 19 && luhn(digits), "Invalid Card");
            // Position 0 counts as no choice, so both spinners need a later item.
            boolean chosen = a.expiryMonthSpinner.getSelectedItemPosition() > 0
                    && a.expiryYearSpinner.getSelectedItemPosition() > 0;
            boolean expiryOk = chosen && !a.isExpiryValid();
            valid &= markSpinner(a.expiryMonthSpinner, expiryOk);
            valid &= markSpinner(a.expiryYearSpinner, expiryOk);
            if (expiryOk) {
                // The expiry is the year item's text followed by the month item's text, with no
                // separator.
                expiry = a.expiryYearSpinner.getSelectedItem().toString()
                        + a.expiryMonthSpinner.getSelectedItem().toString();
            }
        }
        // Any failed check stops here, with the errors shown and nothing written to extras.
        if (!valid) {
            return;
        }
        if (!a.getHasToken()) {
            a.extras.putString("CardNo", digits);
            a.extras.putString("CardExp", expiry);
            a.extras.putString("CardHolder", holder);
        }
        a.extras.putString("CardCVV2", cvv);
        // The box is hidden for a saved card: it asks to save a new card, so only a visible tick counts.
        a.extras.putBoolean("CustConsent",
                a.tokenizeCheckBox.getVisibility() == View.VISIBLE && a.tokenizeCheckBox.isChecked());
        a.extras.putBoolean("cardPageEnabled", false);
        Intent intent = new Intent(a, PaymentActivity.class);
        intent.putExtras(a.extras);
        // FORWARD_RESULT passes this activity's pending result request on to PaymentActivity, so
        // its result reaches the original caller.
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        a.startActivity(intent);
        a.finish();
    }
}
