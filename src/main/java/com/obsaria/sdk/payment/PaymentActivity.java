/*
 * Hosts a payment checkout in a WebView and returns its outcome to the calling activity. onCreate
 * normalises the intent extras. It then either hands off to CardEntryActivity or builds a
 * PaymentRouter and loads the gateway. The router's HostInteractor supplies the extras and gateway
 * URL; hash and query building happen inline here, with a GET for ordinary payments or a POST body
 * for e-mandate enrollment. injectScripts reads form fields out of loaded pages through the
 * HtmlViewer bridge, and finishWithResult ends the flow. submitPaymentRequest instead sends a JSON
 * payment request through the view model's Google Play services client and routes its completion
 * to the launcher registered in the constructor.
 */
package com.obsaria.sdk.payment;

import tasks.TaskBuilder;

import callbacks.ResultCallback;

import core.PaymentRouter;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.SavedStateViewModelFactory;
import androidx.lifecycle.ViewModelStore;

import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.common.api.internal.Utils;
import com.google.android.gms.common.api.internal.TaskApiCall;
import com.google.android.gms.common.api.internal.Logger;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.tasks.Task;

import activityresult.ActivityResultRegistry;

import resultregistry.ResultObserverRegistration;
import resultregistry.ResultRegistryEntry;
import resultregistry.ResultLauncher;

import dialogs.CancelListener;

import androidx.lifecycle.ViewModelProvider;

import app.payment2.PaymentBaseActivity;
import viewmodel.PaymentViewModel;
import app.payment2.PaymentInteractorImpl;
import app.payment2.HostInteractor;
import app.payment2.JsBridge;
import app.payment2.ActivityRunnable;

import app.webview.ActivityWebViewClient;

import app.payment.EghlSdk;

import constants.FieldNames;

import wallet.PaymentApi;
import wallet.PaymentRequestBuilder;

import remotecalls.RequestCallback;

import features.Feature;

import contracts.ResultRegistryImpl;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentActivity extends PaymentBaseActivity {

    /**
     * Collects every input of the first form into a JSON string, or returns an empty string when
     * the page has no form. The loop runs backwards, so for duplicate names the first input in
     * document order wins: inputs a=1 then a=2 give {"a":"1"}.
     */
    public final String convertFormJsonScript = "function convertFormToJson() {" +
            "if (typeof document.forms[0] != \"undefined\") {" +
            "var inputs = document.forms[0].getElementsByTagName(\'input\');" +
            "var resultObj = {};" +
            "for (var i = inputs.length - 1; i >= 0; i--) {" +
            "resultObj[inputs[i].name] = inputs[i].value;" +
            "}" +
            "return JSON.stringify(resultObj);" +
            "} return \'\'" +
            "}";
    /**
     * Returns the inner HTML of the first form, or an empty string if none exists; the formName
     * parameter is accepted but not read.
     */
    public final String getFormContentScript = "function getFormContent(formName) {" +
            "var form = document.forms[0];" +
            "if (typeof form != \"undefined\") {" +
            "return form.innerHTML;" +
            "}" +
            "return \'\';" +
            "}";
    /**
     * Same function name as the unnamed variant, so whichever definition is loaded last into the
     * page is the one later calls reach.
     */
    public final String getFormContentNamedScript = "function getFormContent(formName) {" +
            "var form = document.getElementsByName(formName)[0];" +
            "if (typeof form != \"undefined\") {" +
            "return form.innerHTML;" +
            "}" +
            "return \'\';" +
            "}";
    /**
     * Looks the form up by name in document.forms instead of taking index 0; duplicate input names
     * resolve as in the unnamed variant.
     */
    public final String convertFormJsonNamedScript = "function convertFormToJson(formName) {" +
            "if (typeof document.forms[formName] != \"undefined\") {" +
            "var inputs = document.forms[formName].getElementsByTagName(\'input\');" +
            "var resultObj = {};" +
            "for (var i = inputs.length - 1; i >= 0; i--) {" +
            "resultObj[inputs[i].name] = inputs[i].value;" +
            "}" +
            "return JSON.stringify(resultObj);" +
            "} return \'\'" +
            "}";
    /**
     * Like the named converter, but values are trimmed and any input whose name or trimmed value
     * is blank is dropped, so an input named " " or holding only spaces never reaches the JSON.
     */
    public final String convertFormJsonTrimScript = "function convertFormToJsonTrim(formName){" +
            " if ( typeof document.forms[formName] !== \"undefined\"){" +
            "var inputs=document.forms[formName].getElementsByTagName('input');" +
            "var resultObj={};" +
            "for(var i=inputs.length-1;i>=0;i--){" +
            "var key=inputs[i].name;" +
            "var value=inputs[i].value.trim();" +
            "if( key && key.trim() !== \"\" && value.trim() !== \"\"){ resultObj[key] = value;}" +
            "} return JSON.stringify(resultObj);" +
            "} return''; }";
    /**
     * Only when an element with id acancel exists does its href go to the bridge's getCancelURL,
     * so pages without that link produce no call.
     */
    public final String cancelUrlScript = "javascript:if (document.getElementById(\"acancel\") !== null) { window.HtmlViewer.getCancelURL(document.getElementById(\"acancel\").href) };";
    /**
     * Defines onLoadJs, which forwards its flag to the bridge's closeSupportMultipleWindow when
     * the page calls it.
     */
    public final String onLoadJsScript = "javascript: function onLoadJs(isSupport) { window.HtmlViewer.closeSupportMultipleWindow(isSupport); }";
    public boolean loaded = false;
    public Bundle extras;
    public PaymentViewModel viewModel;
    public PaymentRouter paymentRouter;
    public String exitTitle = "", exitMessage = "";
    public String pendingData = "";
    public String merchantReturnUrl = "", cancelUrl = "", statusUrl = "";
    /**
     * Read from the TriggerReturnURL extra in the web branch of onCreate.
     */
    public boolean triggerReturnUrl;
    /**
     * Set once the card-entry screen is launched; onDestroy uses it to tell whether paymentRouter
     * was ever built, because that branch skips router setup.
     */
    public boolean cardEntryStarted = false;
    /**
     * Created in the constructor and used by submitPaymentRequest to deliver the payment task's
     * result.
     */
    public final ResultLauncher resultLauncher;
    /**
     * True only when the PaymentGateway extra matches the secure-pay gateway address, compared
     * without case.
     */
    public boolean isSecurePayGateway = false;
    public boolean eMandate = false, eMandateSecureGateway = false;

    public PaymentActivity() {
        // Registers an activity-result launcher by hand during construction, which must happen
        // before the lifecycle reaches STARTED.
        ResultRegistryImpl registry = new ResultRegistryImpl();
        ResultCallback resultCallback = new ResultCallback(this, 7);
        ActivityResultRegistry activityResultRegistry = this.activityResultRegistry;
        // The counter keeps keys unique per registration, for example activity_rq#0 and then
        // activity_rq#1.
        String key = "activity_rq#" + nextLocalRequestCode.getAndIncrement();
        LifecycleRegistry lifecycleRegistry = this.lifecycleRegistry;
        Lifecycle.State currentState = lifecycleRegistry.getCurrentState();
        Lifecycle.State startedState = Lifecycle.State.STARTED;
        // Registering at STARTED or later throws, since the observer would miss the lifecycle
        // events it needs to deliver results.
        if (currentState.compareTo(startedState) >= 0) {
            throw new IllegalStateException("LifecycleOwner " + this + " is attempting to register while current state is " + lifecycleRegistry.getCurrentState() + ". LifecycleOwners must call register before they are STARTED.");
        }
        activityResultRegistry.registerKey(key);
        HashMap keyToLifecycleContainers = activityResultRegistry.keyToLifecycleContainers;
        // Reuses an existing container for this key if one is registered; otherwise a new one is
        // bound to this activity's lifecycle.
        ResultRegistryEntry resultRegistryEntry = (ResultRegistryEntry) keyToLifecycleContainers.get(key);
        if (resultRegistryEntry == null) {
            resultRegistryEntry = new ResultRegistryEntry(lifecycleRegistry);
        }
        ResultObserverRegistration resultObserverRegistration = new ResultObserverRegistration(activityResultRegistry, key, resultCallback, registry);
        // The observer is both attached to the lifecycle and stored in the entry's list, and the
        // entry is then put back under the key.
        resultRegistryEntry.lifecycle.addObserver(resultObserverRegistration);
        resultRegistryEntry.observers.add(resultObserverRegistration);
        keyToLifecycleContainers.put(key, resultRegistryEntry);
        this.resultLauncher = new ResultLauncher(activityResultRegistry, key, registry, 0);
    }

    /**
     * Stops the page only when isCardValid is false, then passes resultCode and intent back and
     * finishes the activity.
     */
    public final void finishWithResult(int resultCode, Intent intent, boolean isCardValid) {
        Logger.log("PaymentActivity", "finish: " + isCardValid);
        if (!isCardValid) {
            // On the main thread the WebView is stopped directly; on any other thread the direct
            // call is skipped and a runnable is posted to the WebView's queue.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                mainWebView.stopLoading();
            } else {
                mainWebView.post(new ActivityRunnable(this, 1));
            }
        }
        setResult(resultCode, intent);
        finish();
    }

    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the card-entry request started in onCreate is handled here: its result code and
        // data are passed unchanged to this activity's caller before finishing.
        if (requestCode == 322) {
            setResult(resultCode, data);
            finish();
        }
    }

    @Override
    public final void onBackPressed(){
        // Relies on paymentRouter, which is set only in the web branch of onCreate; the title and
        // message fall back to string resources there when the extras leave them empty.
        PaymentActivity paymentActivity = (PaymentActivity) paymentRouter.activity;
        AlertDialog.Builder builder = new AlertDialog.Builder(paymentActivity, R.style.ExitDialogTheme);
        builder.setTitle(paymentActivity.exitTitle);
        builder.setMessage(paymentActivity.exitMessage);
        // Not cancelable, so only the Exit or Cancel button can dismiss the dialog.
        builder.setCancelable(false);
        builder.setPositiveButton("Exit", new com.onesignal.notifications.internal.registration.impl.ExitDialogListener(paymentActivity, 3));
        builder.setNegativeButton("Cancel", new CancelListener(2));
        builder.create().show();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        extras = intent.getExtras();
        // Any launch without extras fails here before any other setup is done.
        Objects.requireNonNull(extras);
        isSecurePayGateway = "https://gateway.example/ipg/payment.aspx".equalsIgnoreCase(extras.getString("PaymentGateway"));
        boolean isCardPageEnabled = this.extras.getBoolean("cardPageEnabled");
        String pymtMethod = extras.getString("PymtMethod");
        String transactionType = extras.getString("TransactionType");
        // An English locale forces a dot separator, and the pattern keeps two decimals: "12.5"
        // becomes "12.50" and "7" becomes "7.00". A non-numeric amount makes Double.parseDouble
        // throw NumberFormatException.
        DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getNumberInstance(Locale.ENGLISH);
        decimalFormat.applyPattern("0.00");
        String amount = extras.getString("Amount");
        if (extras.getString("Amount") != null) {
            Objects.requireNonNull(amount);
            if (!amount.isEmpty()) {
                extras.putString("Amount", decimalFormat.format(Double.parseDouble(extras.getString("Amount"))));
            }
        }
        String tokenType = extras.getString("TokenType");
        String token = extras.getString("Token");
        // For SOP tokens with a non-empty Token, an empty CustIP is replaced by PaymentID. With
        // SOP, a missing Token or CustIP extra throws at requireNonNull.
        if ("SOP".equalsIgnoreCase(tokenType)) {
            Objects.requireNonNull(token);
            if (!token.isEmpty()) {
                String custIp = extras.getString("CustIP");
                Objects.requireNonNull(custIp);
                if (custIp.isEmpty()) {
                    extras.putString("CustIP", extras.getString("PaymentID"));
                }
            }
        }
        // Customer consent adds two fixed extras, which then travel with the other extras into the
        // gateway query.
        if (extras.getBoolean("CustConsent")) {
            extras.putString("CustOCP", "ON");
            extras.putString("PMEntry", "1");
        }
        ViewModelStore viewModelStore = getViewModelStore();
        // The factory is built lazily once and seeded with the intent extras, so the view model
        // can read them as saved state.
        if (this.defaultFactory == null) {
            Application application = getApplication();
            Bundle defaultArgs = getIntent() != null ? getIntent().getExtras() : null;
            this.defaultFactory = new SavedStateViewModelFactory(application, this, defaultArgs);
        }
        this.viewModel = (PaymentViewModel) new ViewModelProvider(viewModelStore, this.defaultFactory, getDefaultViewModelCreationExtras()).get(PaymentViewModel.class);
        // Only a card payment with the card page enabled takes this branch; none of the router or
        // WebView setup below runs then.
        if (isCardPageEnabled && "CC".equalsIgnoreCase(pymtMethod)) {
            Intent cardEntryIntent = new Intent(this, CardEntryActivity.class);
            cardEntryIntent.putExtras(extras);
            startActivityForResult(cardEntryIntent, 322);
            cardEntryStarted = true;
        } else {
            // The transaction type decides between e-mandate enrollment and an ordinary payment
            // URL.
            this.eMandate = "emandate01".equalsIgnoreCase(transactionType);
            String eMandateGateway = extras.getString("eMandateGateway");
            String eMandateUrl = "https://mandate-a.example/eMandateAPI/eMandate/Enrollment";
            eMandateSecureGateway = "https://mandate-a.example/eMandateAPI/eMandate/Enrollment".equalsIgnoreCase(eMandateGateway);
            PaymentRouter router = new PaymentRouter();
            router.activity = this;
            router.extras = extras;
            router.paymentInteractor = new PaymentInteractorImpl(this, extras);
            router.hostInteractor = new HostInteractor(this, extras);
            paymentRouter = router;
            // The page client and the HtmlViewer bridge are installed before any URL is loaded, so
            // the first page can already call the bridge.
            mainWebView.setWebViewClient(new ActivityWebViewClient(this, 2));
            mainWebView.addJavascriptInterface(new JsBridge(this), "HtmlViewer");
            WebSettings webSettings = mainWebView.getSettings();
            webSettings.setBuiltInZoomControls(true);
            webSettings.setSupportZoom(true);
            webSettings.setDisplayZoomControls(false);
            exitTitle = extras.getString("ExitTitle");
            exitMessage = extras.getString("ExitMessage");
            triggerReturnUrl = extras.getBoolean("TriggerReturnURL");
            merchantReturnUrl = extras.getString("MerchantReturnURL");
            // Semicolons in the return URL become ampersands, so "a=1;b=2" turns into "a=1&b=2".
            if (!TextUtils.isEmpty(merchantReturnUrl) && merchantReturnUrl.contains(";"))
                merchantReturnUrl = merchantReturnUrl.replace(";", "&");
            if (TextUtils.isEmpty(exitTitle))
                exitTitle = getResources().getString(R.string.exit_title);
            if (TextUtils.isEmpty(exitMessage))
                exitMessage = getResources().getString(R.string.exit_message);
            String url = null;
            // The loops below read exactly the first 18 excluded and the first 12 hash field
            // names, so these arrays must hold at least that many entries.
            String[] hashFields = FieldNames.hashFields;
            String[] excludedFields = FieldNames.excludedFields;

            if (eMandate) {
                PaymentRouter eMandateRouter = paymentRouter;
                HostInteractor hostInteractor = (HostInteractor) eMandateRouter.hostInteractor;
                Bundle hostExtras = hostInteractor.extras;
                if (hostExtras != null) {
                    // Copies the extras so that removing the excluded fields does not alter the
                    // router's own bundle.
                    Bundle params = new Bundle(hostExtras);
                    for (int i = 0; i < 18; i++) {
                        params.remove(excludedFields[i]);
                    }
                    Uri.Builder uriBuilder = new Uri.Builder();
                    for (String paramKey : params.keySet()) {
                        String paramValue = String.valueOf(params.get(paramKey));
                        // Empty values are skipped. An empty HashValue is therefore never sent,
                        // and a non-empty one is already included here.
                        if (!TextUtils.isEmpty(paramValue)) {
                            uriBuilder.appendQueryParameter(paramKey, paramValue);
                        }
                    }
                    // HashValue must be present after the exclusions, or requireNonNull throws.
                    String hashValue = params.getString("HashValue");
                    Objects.requireNonNull(hashValue);
                    boolean empty = hashValue.isEmpty();
                    Context context = hostInteractor.activity;
                    // Compute the hash locally when none was supplied
                    if (empty) {
                        // The hash input is the key from getPassword followed by the twelve hash
                        // fields in array order, passed to Utils.sha256 and trimmed before it is
                        // appended.
                        EghlSdk.getInstance(context);
                        String hashKey = EghlSdk.getPassword(hostExtras);
                        StringBuilder hashInput = new StringBuilder();
                        hashInput.append(hashKey);
                        for (int i = 0; i < 12; i++) {
                            hashInput.append(params.getString(hashFields[i]));
                        }
                        String hash = Utils.sha256(hashInput.toString());
                        Objects.requireNonNull(hash);
                        uriBuilder.appendQueryParameter("HashValue", hash.trim());
                    }
                    // The sdk parameter is always appended last, after any computed hash.
                    uriBuilder.appendQueryParameter("sdk", context.getString(R.string.app_version));
                    // This builder has no scheme or host, so the string is a bare query that is
                    // later sent as the POST body rather than as a full URL.
                    url = uriBuilder.toString();
                    Logger.log("Utils", "buildEMandateURL: " + url);
                }
                PaymentActivity activity = (PaymentActivity) eMandateRouter.activity;
                // When the eMandateGateway extra matches the first enrollment address, the post
                // goes to the second address; every other value uses the first.
                String postUri = activity.eMandateSecureGateway ? "https://mandate-b.example/eMandateAPI/eMandate/Enrollment" : eMandateUrl;
                activity.mainWebView.postUrl(postUri, url.getBytes());
            } else {
                PaymentRouter paymentUrlRouter = paymentRouter;
                HostInteractor hostInteractor = (HostInteractor) paymentUrlRouter.hostInteractor;
                Context context = hostInteractor.activity;
                // Only an active network that reports internet capability continues; a missing
                // network yields null capabilities and takes the failure branch.
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
                NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
                PaymentActivity activity = (PaymentActivity) paymentUrlRouter.activity;
                if (networkCapabilities != null && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                    Bundle hostExtras = hostInteractor.extras;
                    if (hostExtras != null) {
                        Bundle params = new Bundle(hostExtras);
                        // Unlike the e-mandate branch, the query is appended to the interactor's
                        // gatewayUrl and loaded as a GET.
                        Uri uri = Uri.parse(hostInteractor.gatewayUrl);
                        for (int i = 0; i < 18; i++) {
                            params.remove(excludedFields[i]);
                        }
                        Uri.Builder uriBuilder = uri.buildUpon();
                        for (String paramKey : params.keySet()) {
                            String paramValue = String.valueOf(params.get(paramKey));
                            if (!TextUtils.isEmpty(paramValue)) {
                                uriBuilder.appendQueryParameter(paramKey, paramValue);
                            }
                        }
                        String hashValue = params.getString("HashValue");
                        Objects.requireNonNull(hashValue);
                        // Compute the hash locally when none was supplied
                        if (hashValue.isEmpty()) {
                            EghlSdk.getInstance(context);
                            String hashKey = EghlSdk.getPassword(hostExtras);
                            StringBuilder hashInput = new StringBuilder();
                            hashInput.append(hashKey);
                            for (int i = 0; i < 12; i++) {
                                hashInput.append(params.getString(hashFields[i]));
                            }
                            String hash = Utils.sha256(hashInput.toString());
                            Objects.requireNonNull(hash);
                            uriBuilder.appendQueryParameter("HashValue", hash.trim());
                        }
                        uriBuilder.appendQueryParameter("sdk", context.getString(R.string.app_version));
                        url = uriBuilder.toString();
                        Logger.log("Utils", "buildPaymentURL: " + url);
                    }
                    activity.mainWebView.loadUrl(url);
                } else {
                    // Without internet, a short toast is shown and the activity finishes with
                    // result code -5454 and an intent carrying the message.
                    Toast.makeText(activity, R.string.no_internet, Toast.LENGTH_SHORT).show();
                    activity.finishWithResult(-5454, Utils.resultIntent("No Internet connection", -5454, ""), false);
                }
            }
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // After a card-entry launch there is no router to clean up, so only the WebView cache is
        // cleared; otherwise the expiry flag is reset and any running timer is cancelled.
        if (!cardEntryStarted) {
            PaymentInteractorImpl paymentInteractor = (PaymentInteractorImpl) paymentRouter.paymentInteractor;
            paymentInteractor.expired = false;
            HostInteractor hostInteractor = (HostInteractor) paymentRouter.hostInteractor;
            CountDownTimer countDownTimer = hostInteractor.timer;
            if (countDownTimer != null) {
                countDownTimer.cancel();
                // The flag is cleared only when a timer existed, since there is nothing to cancel
                // otherwise.
                hostInteractor.timerStarted = false;
            }
        } else {
            mainWebView.clearCache(true);
        }
    }

    public final void injectScripts(WebView webView) {
        // For e-mandate pages, the unnamed-form script runs first and reports through getResult.
        if (eMandate) {
            String script = "javascript: " + this.convertFormJsonScript + ";" + this.getFormContentScript + ";window.HtmlViewer.getResult(convertFormToJson(), getFormContent())";
            webView.loadUrl(script);
        }
        // Always runs, defining the named versions and reading the form named frmProcessPayment.
        // These definitions replace the unnamed ones for later calls because they share the same
        // function names.
        String namedScript = "javascript: " + this.convertFormJsonNamedScript + ";" + this.getFormContentNamedScript + ";window.HtmlViewer.getResult(convertFormToJson('frmProcessPayment'), getFormContent('frmProcessPayment'))";
        webView.loadUrl(namedScript);
        webView.clearCache(true);
    }

    public final void submitPaymentRequest() {
        PaymentViewModel paymentViewModel = this.viewModel;
        Task task = null;
        JSONObject paymentDataRequest = null;
        try {
            // A JSONException is swallowed here, which leaves the request null and skips building
            // the task.
            paymentDataRequest = EghlSdk.buildPaymentDataRequest();
        } catch (JSONException ignored) {}
        if (paymentDataRequest != null) {
            String json = paymentDataRequest.toString();
            PaymentRequestBuilder builder = new PaymentRequestBuilder();
            // Marks the request as raw JSON; the checkNotNull call rejects a null string before it
            // is stored.
            builder.isJsonRequest = true;
            Preconditions.checkNotNull(json, "paymentDataRequestJson cannot be null!");
            builder.json = json;

            GoogleApi client = paymentViewModel.paymentsClient;
            Objects.requireNonNull(client);
            TaskBuilder taskBuilder = TaskApiCall.builder();
            // The remote call wraps the request, and the payment feature is declared so that a
            // device lacking it can be resolved automatically when the task runs.
            taskBuilder.remoteCall = new RequestCallback(builder, 23);
            taskBuilder.features = new Feature[]{PaymentApi.FEATURE};
            taskBuilder.autoResolveMissingFeatures = true;
            taskBuilder.methodKey = 23707;
            // doWrite queues the call on the view model's client and returns a Task that completes
            // asynchronously.
            task = client.doWrite(taskBuilder.build());
        }
        ResultLauncher launcher = this.resultLauncher;
        Objects.requireNonNull(launcher);
        // Completion of the task is handed to a callback wrapping the launcher registered in the
        // constructor.
        task.addOnCompleteListener(new ResultCallback(launcher, 8));
    }
}
