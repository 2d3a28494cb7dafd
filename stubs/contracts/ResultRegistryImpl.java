// Stand-in for the Google Pay task-result contract (an androidx ActivityResultContract over a payment-data Task).
package contracts;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.tasks.Task;

public final class ResultRegistryImpl {
    public static final int PAID = 0, CANCELLED = 1, FAILED = 2;

    public static final class Outcome {
        public final int status;
        public final String paymentData;
        public final Exception error;

        public Outcome(int status, String paymentData, Exception error) {
            this.status = status;
            this.paymentData = paymentData;
            this.error = error;
        }
    }

    public Outcome parseTask(Object input) {
        Task task = (Task) input;
        if (task.isCanceled()) {
            return new Outcome(CANCELLED, null, null);
        }
        if (task.isSuccessful()) {
            return new Outcome(PAID, String.valueOf(task.getResult()), null);
        }
        return new Outcome(FAILED, null, task.getException());
    }

    public Outcome parseResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_CANCELED) {
            return new Outcome(CANCELLED, null, null);
        }
        String paymentData = data == null ? null : data.getStringExtra("paymentData");
        if (resultCode == Activity.RESULT_OK && paymentData != null) {
            return new Outcome(PAID, paymentData, null);
        }
        return new Outcome(FAILED, null, new IllegalStateException("payment activity returned " + resultCode));
    }
}
