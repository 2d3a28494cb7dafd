/*
 * Gathers payment-gateway helpers and several callback implementations in one class. The
 * String-and-Bundle constructor reads the fragment of a callback URL and stores the card networks,
 * gateway and gateway merchant id in static fields, next to the payment Bundle.
 * buildPaymentDataRequest then reads those statics through buildAllowedPaymentMethods, so that
 * constructor must run before either builder. getInstance hands out one shared instance after a
 * root check, and fetchUrl performs a GET whose headers are flattened by toKeyValuePairs. The
 * other methods act as a clock, an executor provider, a profile-install logger, a component
 * wrapper and a task continuation.
 */
package app.payment;

import auth.AuthTaskException;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import clock.ElapsedClock;

import com.google.android.gms.common.api.internal.DelegatingExecutor;
import com.google.android.gms.internal.firebase_auth_api.zzac;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.components.ComponentRegistrar;

import components.RegisteredComponent;

import factory.TaggedFactory;

import network.CardFetchRequest;
import http.ConnectionInputStream;
import http.HttpResult;

import net.HttpHeader;

import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import profile.InstallDiagnosticsCallback;

import provider.InstanceProvider;

import security.RootDetector;

public class EghlSdk implements InstanceProvider, Continuation, InstallDiagnosticsCallback, ElapsedClock {
    /**
     * Single shared instance, created lazily by getInstance; the other constructors never assign
     * it.
     */
    public static EghlSdk instance;

    // JSON
    public static JSONArray allowedCardNetworks;
    /**
     * Filled, together with allowedCardNetworks and gatewayMerchantId, by the String-and-Bundle
     * constructor from the first allowed payment method, and null until then.
     */
    public static String gateway;
    public static String gatewayMerchantId;
    /**
     * Payment Bundle set by the String-and-Bundle constructor; buildPaymentDataRequest reads
     * CurrencyCode, Amount, MerchantName and MerchantWebsite from it and throws a
     * NullPointerException if it was never set.
     */
    public static Bundle paymentParams;

    public static EghlSdk activeInstance;

    public EghlSdk(View view) { }

    public EghlSdk() { }

    // region JSON Script Methods
    public static JSONArray buildAllowedPaymentMethods() throws JSONException {
        // Builds a one-element array describing card payment: PAN-only authentication, CVC and a
        // minimal-format billing address required, and tokenization through the stored gateway and
        // gateway merchant id.
        return new JSONArray()
                .put(new JSONObject()
                        .put("type", "CARD")
                        .put("parameters", new JSONObject()
                                .put("allowedAuthMethods", new JSONArray(Arrays.asList("PAN_ONLY")))
                                .put("allowedCardNetworks", allowedCardNetworks)
                                .put("cvcRequired", true)
                                .put("billingAddressRequired", true)
                                .put("billingAddressParameters", new JSONObject().put("format", "MIN"))
                        )
                        .put("tokenizationSpecification", new JSONObject()
                                .put("type", "PAYMENT_GATEWAY")
                                .put("parameters", new JSONObject()
                                        .put("gateway", gateway)
                                        .put("gatewayMerchantId", gatewayMerchantId)
                                )
                        )
                );
    }

    public static JSONObject buildPaymentDataRequest() throws JSONException {
        // Assembles the full request at API version 2.0, nesting the methods from
        // buildAllowedPaymentMethods and taking currency, price and merchant details from
        // paymentParams; the price is marked final for immediate purchase.
        final JSONObject paymentDataRequest = new JSONObject();
        paymentDataRequest.put("apiVersion", 2)
                .put("apiVersionMinor", 0)
                .put("allowedPaymentMethods", buildAllowedPaymentMethods())
                .put("transactionInfo", new JSONObject()
                        .put("currencyCode", paymentParams.getString("CurrencyCode"))
                        .put("totalPrice", paymentParams.getString("Amount"))
                        .put("checkoutOption", "COMPLETE_IMMEDIATE_PURCHASE")
                        .put("totalPriceStatus", "FINAL"))
                .put("merchantInfo", new JSONObject()
                        .put("merchantId", "MERCHANT_ID_PLACEHOLDER")
                        .put("merchantName", paymentParams.getString("MerchantName"))
                        .put("merchantOrigin", paymentParams.getString("MerchantWebsite"))
                );

        return paymentDataRequest;
    }
    // endregion

    public static String getPaymentGatewayName(Bundle bundle) {
        // Returns the PaymentGateway entry, or an empty string when it is absent or empty, so a
        // non-null Bundle never yields null here.
        if (!TextUtils.isEmpty(bundle.getString("PaymentGateway"))) return bundle.getString("PaymentGateway");
        return "";
    }

    public static String getPassword(Bundle bundle) {
        // Same rule for the Password entry: an absent or empty value comes back as an empty
        // string.
        if (!TextUtils.isEmpty(bundle.getString("Password"))) return bundle.getString("Password");
        return "";
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized EghlSdk getInstance(Context context) {
        // The root check runs on every call, before the instance is looked up, so a compromised
        // device fails even after the instance exists; the exception reaches callers wrapped in an
        // unchecked RuntimeException.
        if (new RootDetector(context, 1).isCompromised()) {
            try {
                throw new Exception("eGHL-SDK cannot run on rooted device or emulator.");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        if (EghlSdk.instance == null) { EghlSdk.instance = new EghlSdk(); }

        return EghlSdk.instance;
    }

    public EghlSdk(String url, Bundle paymentParams) {
        // Stored before any parsing, so paymentParams is set even when the fragment lacks the
        // prefix or parsing throws.
        EghlSdk.paymentParams = paymentParams;

        try {
            URL callbackUrl = new URL(url);

            // The fragment (the text after '#') is URL-decoded and parsed only if it begins with
            // __WA__=; e.g. a fragment decoding to __WA__={"requestId":...} leaves
            // {"requestId":...} for JSONObject.
            String partialData = callbackUrl.getRef();
            partialData = URLDecoder.decode(partialData, StandardCharsets.UTF_8.name());

            if (partialData.startsWith("__WA__=")) {
                partialData = partialData.substring("__WA__=".length());

                JSONObject remoteData = new JSONObject(partialData);
                String requestId = remoteData.getString("requestId");
                String returnUrl = remoteData.getString("returnUrl");
                JSONObject args = remoteData.getJSONObject("args");
                // Only the first entry of allowedPaymentMethods is read; its card networks,
                // gateway and gateway merchant id go into the static fields that
                // buildAllowedPaymentMethods uses, and any missing key raises JSONException.
                JSONObject allowedPaymentMethod = args.getJSONArray("allowedPaymentMethods").getJSONObject(0);
                allowedCardNetworks = allowedPaymentMethod.getJSONObject("parameters").getJSONArray("allowedCardNetworks");
                JSONObject tokenizationSpecification = allowedPaymentMethod.getJSONObject("tokenizationSpecification");
                gateway = tokenizationSpecification.getJSONObject("parameters").getString("gateway");
                gatewayMerchantId = tokenizationSpecification.getJSONObject("parameters").getString("gatewayMerchantId");
                JSONObject transactionInfo = args.getJSONObject("transactionInfo");
                String currencyCode = transactionInfo.getString("currencyCode");
                String totalPrice = transactionInfo.getString("totalPrice");
                JSONObject merchantInfo = args.getJSONObject("merchantInfo");
                String merchantName = merchantInfo.getString("merchantName");
                String merchantOrigin = merchantInfo.getString("merchantOrigin");
            }
        } catch (MalformedURLException e) {
            // Each checked failure (bad URL, unsupported encoding, malformed or incomplete JSON)
            // is rethrown inside a RuntimeException, so construction either completes or throws
            // unchecked.
            throw new RuntimeException(e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    public HttpResult fetchUrl(final CardFetchRequest fetchRequest, final Map<String, String> headerValues) throws IOException {
        // Caller-supplied headers are copied into a fresh map before being applied to the
        // connection.
        Map<String, String> headers = new HashMap<>();
        headers.putAll(headerValues);

        String urlString = fetchRequest.url;
        URL url = new URL(urlString);
        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        // Whether redirects are followed comes from the process-wide HttpURLConnection default,
        // not from the request.
        urlConnection.setInstanceFollowRedirects(HttpURLConnection.getFollowRedirects());

        // Connect and read timeouts both use the retry policy's timeoutMs; e.g. 2500 allows up to
        // 2500 ms to connect and up to 2500 ms waiting on each read.
        int connectionTimeoutMs = fetchRequest.retryPolicy.timeoutMs;
        int readTimeoutMs = connectionTimeoutMs;
        boolean keepConnectionOpen = false;
        urlConnection.setConnectTimeout(connectionTimeoutMs);
        urlConnection.setReadTimeout(readTimeoutMs);
        // Caching is off, so each fetch goes to the server.
        urlConnection.setUseCaches(false);
        urlConnection.setDoInput(true);

        try {
            for (String key : headers.keySet()) {
                urlConnection.setRequestProperty(key, headers.get(key));
            }
            urlConnection.setRequestMethod("GET");
            // getResponseCode sends the request; -1 means no valid status line could be read,
            // which becomes an IOException, after which finally disconnects.
            int responseCode = urlConnection.getResponseCode();

            if (responseCode == -1) {
                throw new IOException("Could not retrieve response code from HttpUrlConnection.");
            }

            // These responses carry no body, so the connection is closed right away
            if ((100 <= responseCode && responseCode < HttpURLConnection.HTTP_OK)
                    || responseCode == HttpURLConnection.HTTP_NO_CONTENT
                    || responseCode == HttpURLConnection.HTTP_NOT_MODIFIED
            ) {
                // E.g. a 101 or 304 lands here; a length of -1 and a null stream tell users of
                // HttpResult that there is no body.
                return new HttpResult(responseCode, toKeyValuePairs(urlConnection.getHeaderFields()), -1, null);
            }

            // The body stream still reads from the connection, so it stays open
            keepConnectionOpen = true;
            // getContentLength gives -1 when the server sends no length, such as with chunked
            // replies.
            return new HttpResult(responseCode, toKeyValuePairs(urlConnection.getHeaderFields()), urlConnection.getContentLength(),
                    new ConnectionInputStream(urlConnection));
        } finally {
            // Disconnects on every path except the body return, including any exception raised
            // before keepConnectionOpen is set.
            if (!keepConnectionOpen) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * Flattens the multi-valued header map into one HttpHeader per value; e.g. Set-Cookie with
     * values a and b yields two entries. The list's initial capacity counts names, not values.
     */
    public static ArrayList<HttpHeader> toKeyValuePairs(Map<String, List<String>> headers) {
        ArrayList<HttpHeader> result = new ArrayList<>(headers.size());

        for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
            // HttpURLConnection reports the status line under a null key; skipping it keeps only
            // real headers.
            if (entry.getKey() == null) {
                continue;
            }

            for (String value : entry.getValue()) {
                result.add(new HttpHeader(entry.getKey(), value));
            }
        }

        return result;
    }

    @Override
    public long elapsedRealtime() {
        // Milliseconds since boot, counting deep sleep, so intervals stay correct when the wall
        // clock is changed.
        return SystemClock.elapsedRealtime();
    }

    @Override
    public Object get() {
        // Each call returns a new DelegatingExecutor over its own new single-thread executor.
        return new DelegatingExecutor(Executors.newSingleThreadExecutor(), 2);
    }

    @Override
    public void onResultReceived(int code, Serializable payload) {
        // Maps each known result code to its constant name; any other code, such as 9, leaves the
        // name empty and is still logged at debug level.
        String resultNameStr = "";

        switch (code) {
            case 1:
                resultNameStr = "RESULT_INSTALL_SUCCESS";
                break;
            case 2:
                resultNameStr = "RESULT_ALREADY_INSTALLED";
                break;
            case 3:
                resultNameStr = "RESULT_UNSUPPORTED_ART_VERSION";
                break;
            case 4:
                resultNameStr = "RESULT_NOT_WRITABLE";
                break;
            case 5:
                resultNameStr = "RESULT_DESIRED_FORMAT_UNSUPPORTED";
                break;
            case 6:
                resultNameStr = "RESULT_BASELINE_PROFILE_NOT_FOUND";
                break;
            case 7:
                resultNameStr = "RESULT_IO_EXCEPTION";
                break;
            case 8:
                resultNameStr = "RESULT_PARSE_EXCEPTION";
                break;
            case 10:
                resultNameStr = "RESULT_INSTALL_SKIP_FILE_SUCCESS";
                break;
            case 11:
                resultNameStr = "RESULT_DELETE_SKIP_FILE_SUCCESS";
                break;
        }

        // Codes 6 to 8 need payload to be a Throwable or null, since it is cast and logged at
        // error level; all other codes log at debug.
        switch (code) {
            case 6:
            case 7:
            case 8:
                Log.e("ProfileInstaller", resultNameStr, (Throwable) payload);
                break;
            default:
                Log.d("ProfileInstaller", resultNameStr);
        }
    }

    /**
     * Logged at debug under the same tag as onResultReceived.
     */
    @Override
    public void onProfileCompressed() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED");
    }


    /**
     * Returns a new list in registrar order: each named component is replaced by a copy whose
     * factory is a TaggedFactory built from the name and the original component, with every other
     * property carried over, while unnamed ones pass through as they are.
     */
    public List wrapComponents(ComponentRegistrar registrar) {
        List<RegisteredComponent> processedComponents = new ArrayList<>();

        for (RegisteredComponent component : (List<RegisteredComponent>) registrar.getComponents()) {
            final String componentName = component.name;

            if (componentName != null) {
                // Rebuild the component around a factory tagged with its name
                TaggedFactory wrappedFactory = new TaggedFactory(4, componentName, component);
                component = new RegisteredComponent(componentName, component.providedInterfaces, component.dependencies,
                        component.instantiation, component.type, wrappedFactory, component.publishedEvents);
            }

            processedComponents.add(component);
        }

        return processedComponents;
    }

    /**
     * Turns a finished task into a new one: success yields a completed task with a null result,
     * and failure yields a failed task carrying an AuthTaskException with code INTERNAL_ERROR.
     */
    @Override
    public Object then(Task task) {
        if (task.isSuccessful()) {
            return Tasks.forResult(null);
        }

        Exception rootCause = task.getException();
        // A null exception gives an empty message; the message is then passed through zzac.zzb
        // before being wrapped.
        String message = rootCause != null ? rootCause.getMessage() : "";
        message = zzac.zzb(message);

        return Tasks.forException(new AuthTaskException("INTERNAL_ERROR", message));
    }
}
