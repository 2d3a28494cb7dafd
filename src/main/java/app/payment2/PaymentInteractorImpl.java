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
import com.google.android.gms.common.api.internal.Utils;
import com.google.android.gms.common.api.internal.Logger;

import java.util.Objects;

public final class PaymentInteractorImpl {
    public final PaymentActivity activity;
    public final boolean eMandate;
    public boolean expired = false;
    public boolean done = false;
    public int retryCount = 0;
    public final String sessionKey;
    public boolean tokenMode;
    public final boolean triggerReturnUrl;

    public PaymentInteractorImpl(PaymentActivity paymentActivity, Bundle bundle) {
        this.activity = paymentActivity;
        EghlSdk.getInstance(paymentActivity).getClass();
        this.sessionKey = EghlSdk.getPaymentGatewayName(bundle);
        this.tokenMode = "MPE".equalsIgnoreCase(bundle.getString("TokenType"));
        this.triggerReturnUrl = bundle.getBoolean("TriggerReturnURL");
        this.eMandate = "emandate01".equalsIgnoreCase(bundle.getString("TransactionType"));
    }

    public final void executeQuery(Bundle bundle, PaymentRouter paymentRouter) {
        Context context = this.activity;
        EghlSdk eghlSdk = EghlSdk.getInstance(context);
        String string = bundle.getString("Amount");
        String string2 = bundle.getString("CurrencyCode");
        String string3 = bundle.getString("PaymentID");
        String string4 = bundle.getString("ServiceID");
        String string5 = bundle.getString("PymtMethod");
        String string6 = bundle.getString("PaymentGateway");
        String string7 = bundle.getString("Password");
        String string8 = bundle.getString("QueryHashValue");
        Bundle bundle2 = new Bundle();
        bundle2.putString("TransactionType", "QUERY");
        bundle2.putString("PymtMethod", string5);
        bundle2.putString("ServiceID", string4);
        bundle2.putString("Amount", string);
        bundle2.putString("CurrencyCode", string2);
        bundle2.putString("PaymentID", string3);
        bundle2.putString("PaymentGateway", string6);
        bundle2.putString("Password", string7);
        bundle2.putString("QueryHashValue", string8);
        ViewModelFactory viewModelFactory = new ViewModelFactory(this, bundle, paymentRouter);
        eghlSdk.getClass();
        Logger.log("EGHL", "executeQuery: ");
        Bundle bundle3 = new Bundle(bundle2);
        String paymentGatewayName = EghlSdk.getPaymentGatewayName(bundle3);
        String password = EghlSdk.getPassword(bundle3);
        HttpQueue queue = com.google.android.gms.common.api.RequestQueueHolder.getQueue(context);
        String[] hashFields = FieldNames.hashFields;
        String[] removedFields = FieldNames.removedFields;
        Uri.Builder buildUpon = Uri.parse(paymentGatewayName).buildUpon();
        StringBuilder sb = new StringBuilder();
        String string9 = bundle3.getString("QueryHashValue");
        try {
            // With a password present the hash is computed locally instead of using the supplied one
            if (!password.isEmpty()) {
                sb.append(password);
                for (int i = 0; i < 4; i++) {
                    sb.append(bundle3.getString(hashFields[i]));
                }
                String hash = Utils.sha256(sb.toString());
                Objects.requireNonNull(hash);
                string9 = hash.trim();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        for (int i = 0; i < 3; i++) {
            bundle3.remove(removedFields[i]);
        }
        for (String str : bundle3.keySet()) {
            buildUpon.appendQueryParameter(str, bundle3.getString(str));
        }
        buildUpon.appendQueryParameter("HashValue", string9);
        buildUpon.appendQueryParameter("sdk", context.getString(R.string.app_version));
        String uri = buildUpon.build().toString();
        Logger.log("EGHL", "Query: " + uri);
        CardFetchRequest cardFetchRequest = new CardFetchRequest(uri, new ResponseHandler(eghlSdk, viewModelFactory), new ResponseHandler(viewModelFactory));
        cardFetchRequest.retryPolicy = new RequestTimeoutPolicy(0);
        queue.add(cardFetchRequest);
    }
}
