package app.intents;

import viewmodel.PaymentViewModel;

import android.content.Context;
import android.content.Intent;

/**
 * Processes an incoming {@link Intent} for the given {@link Context}.
 */
public interface IntentProcessor {
    /**
     * Called when there is an incoming {@link Intent} to be processed.
     *
     * @param context The {@link Context} the intent is processed in
     * @param intent  The {@link Intent} to process
     * @param viewModel The {@link PaymentViewModel} passed along with the call
     * @return the result of processing the intent
     */
    Object processFromContext(
            Context context,
            Intent intent,
            PaymentViewModel viewModel
    );

}
