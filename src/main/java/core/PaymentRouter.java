/*
 * Routes payment outcomes to the PaymentActivity held in activity. Results finish that activity,
 * the return URL is handled by posting an ActivityRunnable to the WebView, and a failure or an
 * external-app launch starts a status query through the interactor. Fields are untyped and cast at
 * each use, so they must hold those types before any method runs.
 */
package core;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import app.payment2.ActivityRunnable;
import app.payment2.PaymentInteractorImpl;

import com.obsaria.sdk.payment.PaymentActivity;

public final class PaymentRouter {
    public Object activity;
    public Object extras;
    public Object paymentInteractor;
    public Object hostInteractor;

    public final void deliverResult(int status, Intent resultIntent, boolean triggerReturnUrl) {
        ((PaymentActivity) activity).finishWithResult(status, resultIntent, triggerReturnUrl);
    }

    public final void finishWithResult(int status, Intent resultIntent, boolean triggerReturnUrl) {
        deliverResult(status, resultIntent, triggerReturnUrl);
    }

    public final void handleReturnUrl(WebView webView) {
        // Posting queues the runnable on the WebView's UI thread instead of running it inline.
        webView.post(new ActivityRunnable((PaymentActivity) activity, 0));
    }

    public final void onResultFailure() {
        ((PaymentInteractorImpl) paymentInteractor).executeQuery((Bundle) extras, this);
    }

    public final void onExternalAppLaunched() {
        onResultFailure();
    }
}
