package app.payment2;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import app.payment.EghlSdk;

import com.obsaria.sdk.payment.PaymentActivity;
import com.google.android.gms.common.api.internal.W_2;
import com.google.android.gms.common.api.internal.w_2;

import java.util.Objects;

import core.PaymentRouter;

public final class HostInteractor {
    public final PaymentActivity activity;
    public final Bundle extras;
    public final String returnKey;
    public PaymentTimer timer;
    public final boolean triggerReturnUrl;
    public boolean timerExpired = false;
    public boolean resultPosted = false;

    public HostInteractor(PaymentActivity paymentActivity, Bundle bundle) {
        this.activity = paymentActivity;
        this.extras = bundle;
        EghlSdk.getInstance(paymentActivity).getClass();
        this.returnKey = EghlSdk.getPaymentGatewayName(bundle);
        this.triggerReturnUrl = bundle.getBoolean("TriggerReturnURL");
    }

    public final void handlePageStarted(WebView webView, String str, Bundle bundle, PaymentRouter paymentRouter) {
        String normalizedUrl = W_2.u(str);
        String string = bundle.getString("MerchantReturnURL");
        Objects.requireNonNull(string);
        if (normalizedUrl.contains(W_2.u(string))) {
            Uri parse = Uri.parse(str);
            if (parse.getEncodedQuery() == null || TextUtils.isEmpty(parse.getQueryParameter("TxnStatus")) || !TextUtils.isDigitsOnly(parse.getQueryParameter("TxnStatus"))) {
                w_2.e("HostInteractor", "Got return url ");
                paymentRouter.handleReturnUrl(webView);
                return;
            }
            try {
                w_2.e("HostInteractor", "beforePageStarted: Query params exist");
                String queryParameter = parse.getQueryParameter("TxnStatus");
                Objects.requireNonNull(queryParameter);
                int parseInt = Integer.parseInt(queryParameter);
                paymentRouter.deliverResult(parseInt, W_2.c(parse.getQueryParameter("TxnMessage"), parseInt, W_2.g(parse)), this.triggerReturnUrl);
            } catch (NumberFormatException e) {
                Log.e("HostInteractor", "TxnStatus is not numerical ", e);
                paymentRouter.handleReturnUrl(webView);
            }
        }
    }
}
