/*
 * Expiry spinner listener: any selection in either spinner rechecks the month and year together
 * through isExpiryValid and updates the error state on both selected views.
 */
package app.payment2;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.obsaria.sdk.payment.CardEntryActivity;

public final class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
    public final int kind;
    public final CardEntryActivity activity;

    public SpinnerSelectionListener(CardEntryActivity cardEntryActivity, int kind) {
        this.kind = kind;
        this.activity = cardEntryActivity;
    }

    @Override
    public final void onItemSelected(AdapterView adapterView, View view, int position, long id) {
        CardEntryActivity cardEntryActivity = this.activity;
        TextView yearView = (TextView) cardEntryActivity.getExpiryYearSpinner().getSelectedView();
        TextView monthView = (TextView) cardEntryActivity.getExpiryMonthSpinner().getSelectedView();
        // The validity result picks which pair of setError calls runs, and both views get the same
        // value in either branch. Passing null clears a TextView's error.
        if (cardEntryActivity.isExpiryValid()) {
            monthView.setError("");
            yearView.setError("");
            return;
        }
        monthView.setError(null);
        yearView.setError(null);
    }

    @Override
    public final void onNothingSelected(AdapterView adapterView) {
    }
}
