// Stand-in for the Google Pay payments client (a GoogleApi from play-services-wallet): no payment sheet, the task
// is cancelled unless a test has set the payment the buyer makes.
package com.google.android.gms.common.api;

import com.google.android.gms.tasks.CancellationTokenSource;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import remotecalls.RequestCallback;
import tasks.TaskBuilder;

public class GoogleApi {
    private static String nextPayment;

    public static void setNextPayment(String paymentDataJson) {
        nextPayment = paymentDataJson;
    }

    public Task doWrite(Object call) {
        CancellationTokenSource unpaid = new CancellationTokenSource();
        TaskCompletionSource source = new TaskCompletionSource(unpaid.getToken());
        String payment = nextPayment;
        nextPayment = null;
        ((RequestCallback) ((TaskBuilder) call).remoteCall).accept(payment, source);
        unpaid.cancel();
        return source.getTask();
    }
}
