package app.payment2;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.obsaria.sdk.payment.CardEntryActivity;

public final class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
    public final int kind;
    public final CardEntryActivity activity;

    public SpinnerSelectionListener(CardEntryActivity cardEntryActivity, int i) {
        this.kind = i;
        this.activity = cardEntryActivity;
    }

    @Override
    public final void onItemSelected(AdapterView adapterView, View view, int position, long j) {
        switch (this.kind) {
        }
        CardEntryActivity cardEntryActivity = this.activity;
        TextView textView = (TextView) cardEntryActivity.getExpiryYearSpinner().getSelectedView();
        TextView textView2 = (TextView) cardEntryActivity.getExpiryMonthSpinner().getSelectedView();
        if (cardEntryActivity.isExpiryValid()) {
            textView2.setError("");
            textView.setError("");
            return;
        }
        textView2.setError(null);
        textView.setError(null);
    }

    @Override
    public final void onNothingSelected(AdapterView adapterView) {
        switch (this.kind) {
        }
    }

    private final void ignoreFirst(AdapterView adapterView) {
    }

    private final void ignoreSecond(AdapterView adapterView) {
    }
}
