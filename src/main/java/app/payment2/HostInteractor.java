package app.payment2;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import app.payment.EghlSdk;

import com.obsaria.sdk.payment.PaymentActivity;
import com.google.android.gms.common.api.internal.Utils;
import com.google.android.gms.common.api.internal.Logger;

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
        String normalizedUrl = Utils.stripScheme(str);
        String string = bundle.getString("MerchantReturnURL");
        Objects.requireNonNull(string);
        if (normalizedUrl.contains(Utils.stripScheme(string))) {
            Uri parse = Uri.parse(str);
            if (parse.getEncodedQuery() == null || TextUtils.isEmpty(parse.getQueryParameter("TxnStatus")) || !TextUtils.isDigitsOnly(parse.getQueryParameter("TxnStatus"))) {
                Logger.log("HostInteractor", "Got return url ");
                paymentRouter.handleReturnUrl(webView);
                return;
            }
            try {
                Logger.log("HostInteractor", "beforePageStarted: Query params exist");
                String queryParameter = parse.getQueryParameter("TxnStatus");
                Objects.requireNonNull(queryParameter);
                int parseInt = Integer.parseInt(queryParameter);
                paymentRouter.deliverResult(parseInt, Utils.resultIntent(parse.getQueryParameter("TxnMessage"), parseInt, Utils.queryToJson(parse)), this.triggerReturnUrl);
            } catch (NumberFormatException e) {
                Log.e("HostInteractor", "TxnStatus is not numerical ", e);
                paymentRouter.handleReturnUrl(webView);
            }
        }
    }
}
