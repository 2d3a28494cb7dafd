package app.intents;

import viewmodel.PaymentViewModel;

import android.app.Activity;
import android.content.Intent;

/**
 * Handles an {@link Intent} opened from an HMS notification.
 */
public interface NotificationIntentHandler {
    /**
     * Called to handle an {@link Intent} opened from an HMS notification.
     *
     * @param host {@link Activity} that received the {@link Intent}
     * @param intent The {@link Intent} for processing
     * @param viewModel The {@link PaymentViewModel} passed along with the call
     * @return the result of handling the intent
     */
    Object handleHMSNotificationOpenIntent(
            Activity host,
            Intent intent,
            PaymentViewModel viewModel
    );
}
