/*
 * Click handler for a dialog button. Kind 3 cancels the payment on the PaymentActivity; any other
 * kind only dismisses the dialog.
 */
package com.onesignal.notifications.internal.registration.impl;

import android.content.DialogInterface;
import android.text.TextUtils;

import app.payment2.PaymentInteractorImpl;

import com.google.android.gms.common.api.internal.Utils;
import com.obsaria.sdk.payment.PaymentActivity;

public final class ExitDialogListener implements DialogInterface.OnClickListener {
    public final Object target;
    public final int kind;

    public ExitDialogListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.kind) {
            case 3:
                PaymentActivity paymentActivity = (PaymentActivity) this.target;
                // With a cancel URL, the interactor's cancelRequested flag is set before the
                // cancel page starts loading, so it is already true when any navigation from that
                // load is handled.
                if (!TextUtils.isEmpty(paymentActivity.cancelUrl)) {
                    ((PaymentInteractorImpl) paymentActivity.paymentRouter.paymentInteractor).cancelRequested = true;
                    paymentActivity.mainWebView.loadUrl(paymentActivity.cancelUrl);
                    return;
                }
                // With no cancel URL the activity ends at once with status -999 and a "Buyer
                // cancelled" result, and the return URL is not triggered.
                paymentActivity.paymentRouter.deliverResult(-999, Utils.resultIntent("Buyer cancelled", -999, ""), false);
                return;
            default:
                dialogInterface.dismiss();
        }
    }
}
