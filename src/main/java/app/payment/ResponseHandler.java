/*
 * Handles the reply to a transaction status query by parsing its query-string body, then either
 * delivering the result through the router or scheduling another query. Both callbacks report
 * failure through callback.onQueryFailed, and a parsed reply uses the router, interactor and
 * payment Bundle held by callback.
 */
package app.payment;

import core.PaymentRouter;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import app.payment2.PaymentInteractorImpl;
import app.payment2.QueryRetryTimer;

import com.google.android.gms.common.api.internal.Utils;
import com.google.android.gms.common.api.internal.Logger;

import network.ErrorCallback;
import network.RequestError;
import network.ResponseCallback;

import viewmodel.ViewModelFactory;

public final class ResponseHandler implements ResponseCallback, ErrorCallback {
    /**
     * Supplies onQueryFailed plus the paymentRouter, paymentInteractor and paymentParams that
     * handleResponse casts and uses.
     */
    public final ViewModelFactory callback;

    public ResponseHandler(ViewModelFactory callback) {
        this.callback = callback;
    }

    public ResponseHandler(EghlSdk sdk, ViewModelFactory callback) {
        this.callback = callback;
    }

    @Override
    public void handleError(RequestError error) {
        callback.onQueryFailed();
        Log.e("EGHL", "onErrorResponse: ", error);
    }

    @Override
    public void handleResponse(String response) {
        Logger.log("EGHL", "onResponse: " + response);

        // Empty bodies and HTML pages both count as failed queries, since neither carries
        // key=value pairs.
        if (TextUtils.isEmpty(response)) {
            callback.onQueryFailed();
        } else if (response.startsWith("<!DOCTYPE html>")) {
            callback.onQueryFailed();
        } else {
            // Prefixing ? lets Uri treat the body as a query string; e.g.
            // TxnStatus=0&TxnMessage=OK yields TxnStatus 0 and TxnMessage OK.
            Uri responseUri = Uri.parse("?" + response);

            String txnStatus = responseUri.getQueryParameter("TxnStatus");
            String txnExists = responseUri.getQueryParameter("TxnExists");
            String queryDesc = responseUri.getQueryParameter("QueryDesc");
            String txnMessage = responseUri.getQueryParameter("TxnMessage");
            String blobData = Utils.queryToJson(responseUri);

            // A non-empty value from Utils.queryToJson replaces the raw body passed on with the result.
            if (!TextUtils.isEmpty(blobData)) {
                response = blobData;
            }

            // A missing or non-numeric TxnStatus counts as a failed query.
            int txnStatusInt;
            try {
                txnStatusInt = Integer.parseInt(txnStatus);
            } catch (NumberFormatException e) {
                callback.onQueryFailed();
                return;
            }
            PaymentRouter paymentRouter = (PaymentRouter) callback.paymentRouter;
            PaymentInteractorImpl paymentInteractorImpl = (PaymentInteractorImpl) callback.paymentInteractor;

            // Any status other than 2 is final and is delivered at once with the message and
            // response.
            if (txnStatusInt != 2 /* Transaction Status = Pending */) {
                paymentRouter.deliverResult(txnStatusInt, Utils.resultIntent(txnMessage, txnStatusInt, response), paymentInteractorImpl.triggerReturnUrl);
            } else {
                /*
                    Wait and retry the transaction
                 */
                if (paymentInteractorImpl.retryCount < ((Bundle) callback.paymentParams).getInt("QueryCount") - 1) {
                    // Reached only while retryCount is below QueryCount minus one; e.g. with
                    // QueryCount 3, counts 0 and 1 start a timer and count 2 delivers the pending
                    // status. A missing QueryCount reads as 0, so no retry happens.
                    final QueryRetryTimer retryTimer = new QueryRetryTimer(callback);
                    retryTimer.start();
                } else {
                    // Counters are reset before delivery so that a later query starts from zero.
                    paymentInteractorImpl.retryCount = 0;
                    paymentInteractorImpl.expired = false;

                    paymentRouter.deliverResult(txnStatusInt, Utils.resultIntent(txnMessage, txnStatusInt, response), paymentInteractorImpl.triggerReturnUrl);
                }
            }
        }
    }
}
