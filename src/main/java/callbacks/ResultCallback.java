/*
 * A single callback type whose kind number picks its job. As a Task listener it forwards the
 * finished task to a ResultLauncher. As an activity-result callback it turns a Google Pay outcome
 * into a form post from the PaymentActivity's WebView. On success it takes the token out of the
 * payment data, adds it to the form the page stored in pendingData, URL-encodes every field and
 * posts them to the PaymentGateway extra. Cancel, failure and malformed JSON are only logged, and
 * the page stays where it is.
 */
package callbacks;

import androidx.activity.result.ActivityResultCallback;

import com.google.android.gms.common.api.internal.Logger;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.obsaria.sdk.payment.PaymentActivity;

import contracts.ResultRegistryImpl;
import resultregistry.ResultLauncher;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 8: hands the completed Google Pay task to the ResultLauncher in target. 7: acts on the payment
 * outcome for the PaymentActivity in target.
 */
public final class ResultCallback implements OnCompleteListener, ActivityResultCallback {
    /**
     * Form field name under which the Google Pay token is posted to the gateway.
     */
    private static final String TOKEN_FIELD = "GooglePayToken";
    public final Object target;
    /**
     * Each callback method accepts only its own kind and throws IllegalStateException for any
     * other.
     */
    public final int kind;

    public ResultCallback(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onComplete(Task task) {
        switch (kind) {
            case 8:
                ((ResultLauncher) target).launch(task);
                return;
            default:
                throw new IllegalStateException("kind " + kind + " takes no task");
        }
    }

    @Override
    public void onActivityResult(Object result) {
        switch (kind) {
            case 7:
                PaymentActivity activity = (PaymentActivity) target;
                ResultRegistryImpl.Outcome outcome = (ResultRegistryImpl.Outcome) result;
                // Status is compared with ResultRegistryImpl's constants; any status that is
                // neither CANCELLED nor FAILED counts as success.
                if (outcome.status == ResultRegistryImpl.CANCELLED) {
                    Logger.log("PaymentActivity", "Google Pay cancelled");
                } else if (outcome.status == ResultRegistryImpl.FAILED) {
                    Logger.log("PaymentActivity", "Google Pay failed: " + outcome.error);
                } else {
                    try {
                        // The token path is paymentMethodData.tokenizationData.token; a missing
                        // level throws JSONException, which is caught below.
                        String token = new JSONObject(outcome.paymentData).getJSONObject("paymentMethodData")
                                .getJSONObject("tokenizationData").getString("token");
                        // An empty pendingData means getForm never delivered the page form.
                        JSONObject form = new JSONObject(activity.pendingData);
                        // put replaces an existing GooglePayToken field rather than adding a
                        // second one.
                        form.put(TOKEN_FIELD, token);
                        // postUrl sends the bytes as a POST body to the gateway URL read from the
                        // activity's extras.
                        activity.mainWebView.postUrl(activity.extras.getString("PaymentGateway"), formBody(form));
                    } catch (JSONException e) {
                        Logger.log("PaymentActivity", "Google Pay token not posted: " + e.getMessage());
                    }
                }
                return;
            default:
                throw new IllegalStateException("kind " + kind + " takes no payment result");
        }
    }

    /**
     * Builds a form-urlencoded body of name=value pairs joined by '&', with each side URL-encoded
     * as UTF-8; for example {"a":"x y"} gives a=x+y.
     */
    private static byte[] formBody(JSONObject form) throws JSONException {
        StringBuilder body = new StringBuilder();
        try {
            for (Iterator<String> names = form.keys(); names.hasNext(); ) {
                String name = names.next();
                // The separator is left out only before the first pair, while the builder is still
                // empty.
                body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(name, "UTF-8"))
                        .append('=').append(URLEncoder.encode(form.getString(name), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run.
            throw new AssertionError(e);
        }
        // URL-encoded text is plain ASCII, so its UTF-8 bytes match the characters one for one.
        return body.toString().getBytes(StandardCharsets.UTF_8);
    }
}
