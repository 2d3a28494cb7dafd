/*
 * Holds per-payment settings read from the launch extras and sends the status query for a
 * transaction. executeQuery copies the payment identifiers into a QUERY request, works out the
 * hash, builds the gateway URL and adds the request to the shared HTTP queue with ResponseHandler
 * callbacks. The ViewModelFactory it creates keeps this interactor, the extras and the router.
 * QueryRetryTimer uses that factory to rerun the same query and increment retryCount. PaymentTimer
 * sets the expired flag from outside.
 */
package app.payment2;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import app.payment.EghlSdk;
import app.payment.ResponseHandler;

import constants.FieldNames;
import core.HttpQueue;
import core.PaymentRouter;
import network.CardFetchRequest;
import retry.RequestTimeoutPolicy;
import viewmodel.ViewModelFactory;

import com.obsaria.sdk.payment.PaymentActivity;
import com.obsaria.sdk.payment.R;
import com.google.android.gms.common.api.RequestQueueHolder;
import com.google.android.gms.common.api.internal.Utils;
import com.google.android.gms.common.api.internal.Logger;

import java.util.Objects;

public final class PaymentInteractorImpl {
    public final PaymentActivity activity;
    public final boolean eMandate;
    public boolean expired = false;
    public boolean cancelRequested = false;
    public int retryCount = 0;
    public final String gatewayUrl;
    public boolean tokenMode;
    public final boolean triggerReturnUrl;

    public PaymentInteractorImpl(PaymentActivity paymentActivity, Bundle extras) {
        this.activity = paymentActivity;
        // The singleton lookup is made before the static gateway-name call, and its return value
        // is not kept.
        EghlSdk.getInstance(paymentActivity);
        this.gatewayUrl = EghlSdk.getPaymentGatewayName(extras);
        // Token mode is on only when TokenType is "MPE" in any letter case; a missing TokenType
        // leaves it off.
        this.tokenMode = "MPE".equalsIgnoreCase(extras.getString("TokenType"));
        this.triggerReturnUrl = extras.getBoolean("TriggerReturnURL");
        // TransactionType "emandate01" in any letter case marks an e-mandate, and a null value
        // gives false.
        this.eMandate = "emandate01".equalsIgnoreCase(extras.getString("TransactionType"));
    }

    public final void executeQuery(Bundle extras, PaymentRouter paymentRouter) {
        Context context = this.activity;
        EghlSdk eghlSdk = EghlSdk.getInstance(context);
        String amount = extras.getString("Amount");
        String currencyCode = extras.getString("CurrencyCode");
        String paymentId = extras.getString("PaymentID");
        String serviceId = extras.getString("ServiceID");
        String pymtMethod = extras.getString("PymtMethod");
        String paymentGateway = extras.getString("PaymentGateway");
        String merchantPassword = extras.getString("Password");
        String queryHashValue = extras.getString("QueryHashValue");
        Bundle queryFields = new Bundle();
        queryFields.putString("TransactionType", "QUERY");
        queryFields.putString("PymtMethod", pymtMethod);
        queryFields.putString("ServiceID", serviceId);
        queryFields.putString("Amount", amount);
        queryFields.putString("CurrencyCode", currencyCode);
        queryFields.putString("PaymentID", paymentId);
        queryFields.putString("PaymentGateway", paymentGateway);
        queryFields.putString("Password", merchantPassword);
        queryFields.putString("QueryHashValue", queryHashValue);
        ViewModelFactory viewModelFactory = new ViewModelFactory(this, extras, paymentRouter);
        Logger.log("EGHL", "executeQuery: ");
        // The request is built from a copy, so the removals below do not affect queryFields.
        Bundle query = new Bundle(queryFields);
        String paymentGatewayName = EghlSdk.getPaymentGatewayName(query);
        String password = EghlSdk.getPassword(query);
        HttpQueue queue = RequestQueueHolder.getQueue(context);
        String[] hashFields = FieldNames.hashFields;
        String[] removedFields = FieldNames.removedFields;
        Uri.Builder uriBuilder = Uri.parse(paymentGatewayName).buildUpon();
        StringBuilder hashInput = new StringBuilder();
        String hashValue = query.getString("QueryHashValue");
        try {
            // With a password present the hash is computed locally instead of using the supplied one
            if (!password.isEmpty()) {
                // The hash input is the password followed by the values of the first four
                // hashFields entries, in array order. A field missing from the bundle is appended
                // as the text null.
                hashInput.append(password);
                for (int i = 0; i < 4; i++) {
                    hashInput.append(query.getString(hashFields[i]));
                }
                String hash = Utils.sha256(hashInput.toString());
                Objects.requireNonNull(hash);
                hashValue = hash.trim();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        // The first three removedFields entries are dropped before the remaining keys become query
        // parameters.
        for (int i = 0; i < 3; i++) {
            query.remove(removedFields[i]);
        }
        for (String key : query.keySet()) {
            uriBuilder.appendQueryParameter(key, query.getString(key));
        }
        // HashValue and the SDK version string from resources are appended after the bundle fields
        // in the URL.
        uriBuilder.appendQueryParameter("HashValue", hashValue);
        uriBuilder.appendQueryParameter("sdk", context.getString(R.string.app_version));
        String uri = uriBuilder.build().toString();
        Logger.log("EGHL", "Query: " + uri);
        // The request carries two ResponseHandler instances: one built with the SDK instance and
        // the factory, and one built with the factory alone. Its timeout policy is constructed
        // with 0 before the request joins the queue.
        CardFetchRequest cardFetchRequest = new CardFetchRequest(uri, new ResponseHandler(eghlSdk, viewModelFactory), new ResponseHandler(viewModelFactory));
        cardFetchRequest.retryPolicy = new RequestTimeoutPolicy(0);
        queue.add(cardFetchRequest);
    }
}
