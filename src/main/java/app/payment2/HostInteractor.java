/*
 * Watches page starts in the payment WebView for the merchant return URL and turns a match into a
 * result through the PaymentRouter. The gateway name and the return-URL trigger flag are read once
 * from the extras in the constructor and kept as final fields. The timer fields are plain mutable
 * state, and PaymentTimer clears timerStarted when it finishes.
 */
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
    public final String gatewayUrl;
    public PaymentTimer timer;
    public final boolean triggerReturnUrl;
    public boolean timerStarted = false;
    public boolean resultPosted = false;

    public HostInteractor(PaymentActivity paymentActivity, Bundle extras) {
        this.activity = paymentActivity;
        this.extras = extras;
        EghlSdk.getInstance(paymentActivity);
        this.gatewayUrl = EghlSdk.getPaymentGatewayName(extras);
        this.triggerReturnUrl = extras.getBoolean("TriggerReturnURL");
    }

    public final void handlePageStarted(WebView webView, String url, Bundle extras, PaymentRouter paymentRouter) {
        String normalizedUrl = Utils.stripScheme(url);
        String merchantReturnUrl = extras.getString("MerchantReturnURL");
        // A missing MerchantReturnURL extra throws here before any URL comparison.
        Objects.requireNonNull(merchantReturnUrl);
        // Both URLs pass through Utils.stripScheme before a substring test, so any page URL that
        // contains the normalized return URL matches. Any other URL is ignored.
        if (normalizedUrl.contains(Utils.stripScheme(merchantReturnUrl))) {
            Uri uri = Uri.parse(url);
            // A usable TxnStatus must be present and all digits. "TxnStatus=1" delivers status 1,
            // while a missing query, an empty value or "-1" falls back to handleReturnUrl.
            if (uri.getEncodedQuery() == null || TextUtils.isEmpty(uri.getQueryParameter("TxnStatus")) || !TextUtils.isDigitsOnly(uri.getQueryParameter("TxnStatus"))) {
                Logger.log("HostInteractor", "Got return url ");
                paymentRouter.handleReturnUrl(webView);
                return;
            }
            try {
                Logger.log("HostInteractor", "beforePageStarted: Query params exist");
                String txnStatus = uri.getQueryParameter("TxnStatus");
                Objects.requireNonNull(txnStatus);
                int status = Integer.parseInt(txnStatus);
                paymentRouter.deliverResult(status, Utils.resultIntent(uri.getQueryParameter("TxnMessage"), status, Utils.queryToJson(uri)), this.triggerReturnUrl);
            } catch (NumberFormatException e) {
                Log.e("HostInteractor", "TxnStatus is not numerical ", e);
                paymentRouter.handleReturnUrl(webView);
            }
        }
    }
}
