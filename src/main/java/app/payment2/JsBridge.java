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
    public void getCancelURL(String str) {
        Logger.log("PaymentActivity", "cancelURL read: " + str);
        this.activity.cancelUrl = str;
    }

    @JavascriptInterface
    public void getForm(String str) {
        if (str.isEmpty()) {
            Log.d("PaymentActivity", "getForm: isEmpty");
        } else {
            this.activity.pendingData = str;
        }
    }

    @JavascriptInterface
    public void getResult(String str, String str2) {
        Logger.log("PaymentActivity", "content read: " + str + " content " + str2);
        PaymentActivity paymentActivity = this.activity;
        PaymentRouter paymentRouter = paymentActivity.paymentRouter;
        PaymentInteractorImpl paymentInteractorImpl = (PaymentInteractorImpl) paymentRouter.paymentInteractor;
        boolean triggerReturnUrl = paymentInteractorImpl.triggerReturnUrl;
        if (!TextUtils.isEmpty(str)) {
            try {
                Logger.log("PaymentInteractorImpl", "returnJSONResult: " + str);
                JSONObject jSONObject = new JSONObject(str);
                int parseInt = Integer.parseInt(jSONObject.getString("TxnStatus"));
                String string = jSONObject.getString("TxnMessage");
                Logger.log("PaymentInteractorImpl", "result " + jSONObject.toString());
                paymentRouter.deliverResult(parseInt, Utils.resultIntent(string, parseInt, jSONObject.toString()), triggerReturnUrl);
                return;
            } catch (Exception unused) {
                paymentRouter.onResultFailure();
                return;
            }
        }
        if (!TextUtils.isEmpty(str2)) {
            Logger.log("PaymentInteractorImpl", "parseContent " + str2);
            try {
                // Rebuilds the result from the name/value pairs of the posted form markup
                String[] split = str2.split("\n");
                JSONObject jSONObject2 = new JSONObject();
                for (int i = 1; i < split.length; i++) {
                    String trim = split[i].trim();
                    Pattern compile = Pattern.compile("name=\"(.+)\".+value=\"(.*)\"");
                    Matcher matcher = compile.matcher(trim);
                    if (matcher.find()) {
                        Logger.log("PaymentInteractorImpl", trim + " matches true");
                        String group = matcher.group(1);
                        Objects.requireNonNull(group);
                        jSONObject2.put(group, matcher.group(2));
                    }
                }
                int parseInt2 = Integer.parseInt(jSONObject2.getString("TxnStatus"));
                String string2 = jSONObject2.getString("TxnMessage");
                Logger.log("PaymentInteractorImpl", "result " + jSONObject2.toString());
                paymentRouter.deliverResult(parseInt2, Utils.resultIntent(string2, parseInt2, jSONObject2.toString()), triggerReturnUrl);
                return;
            } catch (Exception unused2) {
                paymentRouter.onResultFailure();
                return;
            }
        }
        paymentRouter.onResultFailure();
    }
}
