/*
 * Exposes methods to JavaScript running in the payment WebView and passes what the page reports
 * into PaymentActivity. Page scripts hand over a cancel URL and pending form data, and can request
 * a change to multiple-window support, which is forwarded to the UI thread. getResult turns the
 * final page output into a status code, a message and a JSON payload, then passes them to the
 * activity's PaymentRouter. It tries a JSON string first, then posted form markup, and reports
 * failure through onResultFailure when neither yields a result.
 */
package app.payment2;

import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.obsaria.sdk.payment.PaymentActivity;
import com.google.android.gms.common.api.internal.Utils;
import com.google.android.gms.common.api.internal.Logger;

import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import core.PaymentRouter;

public final class JsBridge {
    public final PaymentActivity activity;

    public JsBridge(PaymentActivity paymentActivity) {
        this.activity = paymentActivity;
    }

    @JavascriptInterface
    public void closeSupportMultipleWindow(boolean enabled) {
        this.activity.runOnUiThread(new SupportMultipleWindowRunnable(this, enabled));
    }

    @JavascriptInterface
    public void getCancelURL(String url) {
        Logger.log("PaymentActivity", "cancelURL read: " + url);
        this.activity.cancelUrl = url;
    }

    @JavascriptInterface
    public void getForm(String formJson) {
        // An empty string leaves any previously stored pendingData in place.
        if (formJson.isEmpty()) {
            Log.d("PaymentActivity", "getForm: isEmpty");
        } else {
            this.activity.pendingData = formJson;
        }
    }

    @JavascriptInterface
    public void getResult(String formJson, String formContent) {
        Logger.log("PaymentActivity", "content read: " + formJson + " content " + formContent);
        PaymentActivity paymentActivity = this.activity;
        PaymentRouter paymentRouter = paymentActivity.paymentRouter;
        PaymentInteractorImpl paymentInteractorImpl = (PaymentInteractorImpl) paymentRouter.paymentInteractor;
        // The return-URL flag comes from the router's interactor, which must be a
        // PaymentInteractorImpl.
        boolean triggerReturnUrl = paymentInteractorImpl.triggerReturnUrl;
        // Non-empty JSON takes priority. A missing TxnStatus or TxnMessage, a non-numeric status
        // or malformed JSON all end in onResultFailure.
        if (!TextUtils.isEmpty(formJson)) {
            try {
                Logger.log("PaymentInteractorImpl", "returnJSONResult: " + formJson);
                JSONObject result = new JSONObject(formJson);
                int status = Integer.parseInt(result.getString("TxnStatus"));
                String message = result.getString("TxnMessage");
                Logger.log("PaymentInteractorImpl", "result " + result.toString());
                paymentRouter.deliverResult(status, Utils.resultIntent(message, status, result.toString()), triggerReturnUrl);
                return;
            } catch (Exception unused) {
                paymentRouter.onResultFailure();
                return;
            }
        }
        if (!TextUtils.isEmpty(formContent)) {
            Logger.log("PaymentInteractorImpl", "parseContent " + formContent);
            try {
                // Rebuilds the result from the name/value pairs of the posted form markup
                String[] lines = formContent.split("\n");
                JSONObject result = new JSONObject();
                // The first line is skipped, and each later line is matched on its own. For a line
                // like <input name="TxnStatus" value="0">, the pattern captures TxnStatus and 0.
                // Lines without both attributes in that order are ignored, and a repeated name
                // keeps its last value.
                for (int i = 1; i < lines.length; i++) {
                    String line = lines[i].trim();
                    Pattern inputPattern = Pattern.compile("name=\"(.+)\".+value=\"(.*)\"");
                    Matcher matcher = inputPattern.matcher(line);
                    if (matcher.find()) {
                        Logger.log("PaymentInteractorImpl", line + " matches true");
                        String name = matcher.group(1);
                        Objects.requireNonNull(name);
                        result.put(name, matcher.group(2));
                    }
                }
                // The parsed pairs must include TxnStatus and TxnMessage. Otherwise the exception
                // is caught and failure is reported.
                int status = Integer.parseInt(result.getString("TxnStatus"));
                String message = result.getString("TxnMessage");
                Logger.log("PaymentInteractorImpl", "result " + result.toString());
                paymentRouter.deliverResult(status, Utils.resultIntent(message, status, result.toString()), triggerReturnUrl);
                return;
            } catch (Exception unused) {
                paymentRouter.onResultFailure();
                return;
            }
        }
        // Reached only when both arguments are null or empty.
        paymentRouter.onResultFailure();
    }
}
