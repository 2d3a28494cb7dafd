/*
 * One WebViewClient serves several screens: the int mode picks the behaviour in every callback and
 * fixes the type that owner is cast to, so the two must match when the client is built. Mode 1
 * runs a lightbox page, which ends its activity on a callback URL or an SSL failure. Mode 2 runs
 * the payment page through PaymentActivity's router, host interactor and payment interactor: it
 * starts a timeout, injects scripts, catches merchant return URLs and launches wallet apps. Mode 3
 * handles a popup close signal, mode 4 forwards started URLs to a new PopupActivity, and mode 0
 * redirects popup-window navigation.
 */
package app.webview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obsaria.sdk.masterpass.MasterPassActivity;
import com.obsaria.sdk.payment.PaymentActivity;
import com.obsaria.sdk.payment.R;
import com.obsaria.sdk.payment.popup.PopupActivity;
import com.google.android.gms.common.api.internal.Utils;
import com.google.android.gms.common.api.internal.Logger;
import com.google.android.gms.wallet.button.ButtonOptions;

import app.payment.EghlSdk;
import app.payment2.HostInteractor;
import app.payment2.PaymentBaseActivity;
import app.payment2.PaymentInteractorImpl;
import app.payment2.PaymentTimer;
import core.PaymentRouter;
import factory.ViewModelFactory;
import popup.PopupPresenter;
import wallet.ButtonOptionsBuilder;
import windows.PopupWindowHost;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringBufferInputStream;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;

public final class ActivityWebViewClient extends WebViewClient {

    /**
     * Read by every override. Each callback handles only some of the values 0 to 4, and a mode
     * without a case in that callback falls back to the WebViewClient default.
     */
    public final int mode;
    /**
     * Cast per callback: to MultiWindowChromeClient in mode 0, MasterPassActivity in 1,
     * PaymentActivity in 2, PopupActivity in 3 and PopupWindowHost in 4. A mismatch throws
     * ClassCastException at the first callback that casts it.
     */
    public final Object owner;

    public ActivityWebViewClient(Object owner, int mode) {
        this.mode = mode;
        this.owner = owner;

    }

    /**
     * For modes 1 and 2 the loading layout is hidden and the WebView shown, so the page becomes
     * visible only once it has finished loading.
     */
    @Override
    public void onPageFinished(WebView webView, String url) {
        switch (this.mode) {
            case 1:
                ViewModelFactory lightboxInteractor = ((MasterPassActivity) this.owner).lightboxInteractor;
                Logger.log("LightboxInteractor", "onPageFinished: " + url);
                // The views toggled belong to the interactor's host activity, reached through the
                // owner's lightboxInteractor.
                PaymentBaseActivity masterPassActivity = (MasterPassActivity) lightboxInteractor.host;
                masterPassActivity.rootLayout.setVisibility(View.GONE);
                masterPassActivity.mainWebView.setVisibility(View.VISIBLE);
                return;
            case 2:
                Logger.log("PaymentActivity", "onPageFinished: " + url);
                PaymentActivity paymentActivity = (PaymentActivity) this.owner;
                Logger.log("PaymentActivity", "onPageFinished: interrupt:" + paymentActivity.loaded);
                // While loaded is true nothing below runs, including the timer start and the script
                // injection.
                if (!paymentActivity.loaded) {
                    // Holds the URL of the latest finished page, overwritten on every load that
                    // gets past the loaded check.
                    paymentActivity.statusUrl = url;
                    PaymentRouter presenter = paymentActivity.paymentRouter;
                    HostInteractor hostInteractor = (HostInteractor) presenter.hostInteractor;
                    Logger.log("HostInteractor", "onPageFinished: " + url);
                    PaymentActivity presenterActivity = (PaymentActivity) presenter.activity;
                    presenterActivity.rootLayout.setVisibility(View.GONE);
                    presenterActivity.mainWebView.setVisibility(View.VISIBLE);
                    Bundle extras = (Bundle) presenter.extras;
                    // PaymentTimeOut is in seconds. A missing key reads as 0 from the Bundle,
                    // which still passes this check; -1 or less turns the timeout off.
                    int timeOut = extras.getInt("PaymentTimeOut");
                    if (timeOut > -1) {
                        // timerStarted keeps one timer per HostInteractor across all page loads,
                        // so later pages leave the running timer alone.
                        if (!hostInteractor.timerStarted) {
                            // The cast to long comes before the multiply, so large second counts
                            // cannot overflow int: a value of 300 becomes 300000 ms.
                            hostInteractor.timer = new PaymentTimer(hostInteractor, ((long) timeOut) * 1000, presenter);
                            Logger.log("HostInteractor", "payment time-out started");
                            hostInteractor.timer.start();
                            hostInteractor.timerStarted = true;
                        }
                    }
                    // Only the lowercased part before the first ? is tested, so
                    // …/Payment.aspx?id=1 matches, but a URL with payment.aspx only in its query
                    // does not. On a match, anchors whose href contains inputFieldsQRPay are
                    // removed through the page's $ function.
                    if (url.toLowerCase().split("\\?")[0].contains("payment.aspx")) {
                        webView.loadUrl("javascript: (function a(){$('a[href*=inputFieldsQRPay]').remove();})();");
                    }
                    // cancelUrlScript and then onLoadJsScript are injected on every finished page
                    // that gets past the loaded check, after the optional link removal.
                    webView.loadUrl(presenterActivity.cancelUrlScript);
                    webView.loadUrl(presenterActivity.onLoadJsScript);
                    PaymentInteractorImpl paymentInteractorImpl = (PaymentInteractorImpl) presenter.paymentInteractor;
                    // tokenMode is reset on every such finished page, before the pending cancel is
                    // checked.
                    paymentInteractorImpl.tokenMode = false;
                    // A pending cancel request is consumed here. The activity finishes with -999 and
                    // the flag is cleared, so this fires only once.
                    if (paymentInteractorImpl.cancelRequested) {
                        presenter.finishWithResult(-999, Utils.resultIntent("Buyer cancelled", -999, ""), false);
                        paymentInteractorImpl.cancelRequested = false;
                        return;
                    }
                    return;
                }
                return;
            case 3:
                // Injects windowCloseScript from the popup activity into every page that finishes loading.
                webView.loadUrl("javascript: " + ((PopupActivity) ((PopupActivity) this.owner).presenter.activity).windowCloseScript);
                return;
            default:
                super.onPageFinished(webView, url);
                return;
        }
    }

    /**
     * In mode 1 this watches for the lightbox callback; in mode 2 it watches for merchant return
     * URLs; in modes 3 and 4 it handles popups.
     */
    @Override
    public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
        switch (this.mode) {
            case 1:
                ViewModelFactory lightboxInteractor = ((MasterPassActivity) this.owner).lightboxInteractor;
                Bundle lightboxExtras = (Bundle) lightboxInteractor.extras;
                Logger.log("LightboxInteractor", "beforePageStarted: " + url);
                // The callback extra must be present, because requireNonNull throws if it is
                // missing. Matching against it is by prefix.
                String callbackUrl = lightboxExtras.getString("MasterPassLightBoxCallBackURL");
                Objects.requireNonNull(callbackUrl);
                if (url.startsWith(callbackUrl)) {
                    Logger.log("LightboxInteractor", "onPageStarted: got the lightbox callback");
                    Uri callbackUri = Uri.parse(url);
                    Set<String> queryParameterNames = callbackUri.getQueryParameterNames();
                    Intent resultIntent = new Intent();
                    // Each query parameter becomes a String extra of the same name, and for a
                    // repeated name getQueryParameter yields its first value. For example, the
                    // callback URL plus ?status=ok&id=7 gives the extras status=ok and id=7.
                    for (String name : queryParameterNames) {
                        String value = callbackUri.getQueryParameter(name);
                        resultIntent.putExtra(name, value);
                        Logger.log("LightboxInteractor", "key: " + name + " value: " + value);
                    }
                    Activity masterPassActivity = (MasterPassActivity) lightboxInteractor.host;
                    // Result code 555 with those extras hands the callback's parameters back to
                    // whoever started the lightbox.
                    masterPassActivity.setResult(555, resultIntent);
                    masterPassActivity.finish();
                }
                return;
            case 2:
                Log.d("PaymentActivity", "onPageStarted: PAGE STARTED");
                PaymentRouter presenter = ((PaymentActivity) this.owner).paymentRouter;
                HostInteractor hostInteractor = (HostInteractor) presenter.hostInteractor;
                Logger.log("HostInteractor", "onPageStarted:" + url);
                Bundle extras = (Bundle) presenter.extras;
                // The approval URL is checked first; the unapproval URL only when the approval URL
                // is unset or does not match. Both checks are substring matches on the started URL.
                String approvalUrl = extras.getString("MerchantApprovalURL");
                // For example, an approval URL of /approved matches a started URL of
                // …/approved?ref=1. A match calls handleReturnUrl, and the flow still goes on to
                // the resultPosted check below.
                if (!TextUtils.isEmpty(approvalUrl) && url.contains(approvalUrl)) {
                    Logger.log("HostInteractor", "Got approval url ");
                    presenter.handleReturnUrl(webView);
                } else {
                    if (!TextUtils.isEmpty(extras.getString("MerchantUnApprovalURL"))) {
                        String unapprovalUrl = extras.getString("MerchantUnApprovalURL");
                        Objects.requireNonNull(unapprovalUrl);
                        if (url.contains(unapprovalUrl)) {
                            Logger.log("HostInteractor", "Got unapproval url ");
                            presenter.handleReturnUrl(webView);
                        }
                    }
                }
                // The request-based shouldInterceptRequest sets resultPosted true for every
                // request in mode 2. Once any request has passed through it, this call to
                // handlePageStarted is skipped.
                if (!hostInteractor.resultPosted) {
                    hostInteractor.handlePageStarted(webView, url, extras, presenter);
                    return;
                }
                return;
            case 3:
                PopupPresenter popupPresenter = ((PopupActivity) this.owner).presenter;
                // Only the exact string eghl:close_pop counts as the close signal. The popup steps
                // back through its history when it can; otherwise the activity finishes.
                if (url.equals("eghl:close_pop")) {
                    Logger.log("PopupPresentor", "onPageStarted: close detected");
                    boolean canGoBack = webView.canGoBack();
                    Activity popupActivity = (PopupActivity) popupPresenter.activity;
                    if (canGoBack) {
                        webView.goBack();
                    } else {
                        popupActivity.finish();
                    }
                }
                Log.d("PopupActivity", "onPageStarted: ".concat(url));
                return;
            case 4:
                // The owner's parent.host supplies the Context. Each started URL is handed to
                // PopupActivity under the URL extra. If a PopupActivity is already in the task,
                // CLEAR_TOP closes the activities above it instead of stacking another.
                PopupWindowHost popupHost = (PopupWindowHost) ((PopupWindowHost) this.owner).parent.host;
                Logger.log("PopupClient", "onPageStarted: popup " + url);
                Context popupContext = popupHost.context;
                Intent popupIntent = new Intent(popupContext, PopupActivity.class);
                popupIntent.putExtra("URL", url);
                popupIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                popupContext.startActivity(popupIntent);
                return;
            default:
                super.onPageStarted(webView, url, bitmap);
                return;
        }
    }

    /**
     * Only ERROR_FAILED_SSL_HANDSHAKE ends a screen here; in modes 1 and 2 other errors are logged
     * and the page is left as it is.
     */
    @Override
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        switch (this.mode) {
            case 1:
                ViewModelFactory lightboxInteractor = ((MasterPassActivity) this.owner).lightboxInteractor;
                Log.e("LightboxInteractor", "onReceivedError: " + errorCode + ":: description: " + description);
                Intent resultIntent = Utils.resultIntent(errorCode + ":" + description, -6767, "");
                // Only an SSL handshake failure ends the lightbox with -6767. The result Intent is
                // built for every error but is used only in that case.
                if (errorCode == ERROR_FAILED_SSL_HANDSHAKE) {
                    Activity masterPassActivity = (MasterPassActivity) lightboxInteractor.host;
                    masterPassActivity.setResult(-6767, resultIntent);
                    masterPassActivity.finish();
                    return;
                }
                return;
            case 2:
                Log.e("PaymentActivity", "onReceivedError: " + errorCode + ":: description: " + description);
                PaymentRouter presenter = ((PaymentActivity) this.owner).paymentRouter;
                // The router finishes with -6767 and an errorCode:description message. For
                // example, code -11 with description d gives the message -11:d.
                if (errorCode == ERROR_FAILED_SSL_HANDSHAKE) {
                    Log.e("HostInteractor", "SSL handshake error");
                    presenter.finishWithResult(-6767, Utils.resultIntent(errorCode + ":" + description, -6767, ""), false);
                    return;
                }
                return;
            default:
                super.onReceivedError(webView, errorCode, description, failingUrl);
                return;
        }
    }

    /**
     * The URL-only overload; the request-based overload below applies the same return-URL test.
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
        switch (this.mode) {
            case 2:
                PaymentActivity paymentActivity = (PaymentActivity) this.owner;
                // Unless triggerReturnUrl is set, a URL whose scheme-less form contains that of
                // merchantReturnUrl gets a fixed placeholder body instead of a network load.
                if (!paymentActivity.triggerReturnUrl && Utils.stripScheme(url).contains(Utils.stripScheme(paymentActivity.merchantReturnUrl))) {
                    // The fixed text In progress... is served, in UTF-8 with a text/css type, in
                    // place of the return page.
                    return new WebResourceResponse("text/css", "UTF-8", new StringBufferInputStream("In progress..."));
                }
                return super.shouldInterceptRequest(webView, url);
            default:
                return super.shouldInterceptRequest(webView, url);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        Object obj = this.owner;
        switch (this.mode) {
            // Popup windows load every navigation into activity.webView, so the popup view itself never
            // loads anything.
            case 0:
                ((MultiWindowChromeClient) obj).activity.webView.loadUrl(url);
                return true;
            case 2:
                // isSecurePayGateway picks which deep-link host is opened outside the WebView.
                String deepLinkHost = ((PaymentActivity) obj).isSecurePayGateway ? "gcashapp.page.link" : "gcashdev.page.link";
                Matcher matcher = Pattern.compile("https://([^/]+)").matcher(url);
                if (!matcher.find() || !deepLinkHost.equals(matcher.group(1))) {
                    // Only these two exact addresses are opened outside. Any other URL returns
                    // false, and the WebView loads it itself.
                    if (!url.equals("https://www.ghl.com/privacy-notice")) {
                        if (!url.equals("https://www.e-ghl.com")) {
                            return false;
                        }
                    }
                } else {
                    // A host match opens the URL with ACTION_VIEW from the WebView's Context.
                    // Returning true keeps the WebView from loading it.
                    Uri deepLinkUri = Uri.parse(url);
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    intent.setData(deepLinkUri);
                    webView.getContext().startActivity(intent);
                    return true;
                }
                Uri linkUri = Uri.parse(url);
                Intent linkIntent = new Intent();
                linkIntent.setAction("android.intent.action.VIEW");
                linkIntent.setData(linkUri);
                webView.getContext().startActivity(linkIntent);
                return true;
            default:
                return super.shouldOverrideUrlLoading(webView, url);
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {
        switch (this.mode) {
            case 2:
                PaymentActivity paymentActivity = (PaymentActivity) this.owner;
                ((HostInteractor) paymentActivity.paymentRouter.hostInteractor).resultPosted = true;
                // This is the same return-URL test as the URL-only overload, and setting
                // triggerReturnUrl skips it here too.
                if (!paymentActivity.triggerReturnUrl && Utils.stripScheme(webResourceRequest.getUrl().toString()).contains(Utils.stripScheme(paymentActivity.merchantReturnUrl))) {
                    PaymentRouter presenter = paymentActivity.paymentRouter;
                    String uri = webResourceRequest.getUrl().toString();
                    HostInteractor hostInteractor = (HostInteractor) presenter.hostInteractor;
                    // The return URL is passed to the interactor here, since the resultPosted flag
                    // set above keeps onPageStarted from doing it.
                    hostInteractor.handlePageStarted(webView, uri, (Bundle) presenter.extras, presenter);
                    try {
                        // The bundled sdk.html asset replaces the return page. If the asset cannot
                        // be opened, null lets the WebView fetch the real URL.
                        InputStream asset = paymentActivity.getAssets().open("sdk.html");
                        return new WebResourceResponse("text/css", "UTF-8", asset);
                    } catch (IOException unused) {
                        return null;
                    }
                }
                return super.shouldInterceptRequest(webView, webResourceRequest);
            default:
                return super.shouldInterceptRequest(webView, webResourceRequest);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
        boolean handled;
        Object obj = this.owner;
        switch (this.mode) {
            // Mode 0 sends the request URL into activity.webView, in the same way as the URL-only
            // overload.
            case 0:
                ((MultiWindowChromeClient) obj).activity.webView.loadUrl(webResourceRequest.getUrl().toString());
                return true;
            case 2:
                String url = webResourceRequest.getUrl().toString();
                PaymentActivity paymentActivity = (PaymentActivity) obj;
                // Seven prefixes, one custom scheme and six web hosts, are launched as external
                // apps in the else branch. Every other URL is checked inside this branch.
                if (!url.startsWith("gcash://") && !url.startsWith("https://shopeepay.com.my") && !url.startsWith("https://uat.shopeepay.com.my") && !url.startsWith("https://uat.shopee.com.my") && !url.startsWith("https://app.uat.shopeepay.ph") && !url.startsWith("https://app.shopeepay.ph") && !url.startsWith("https://wsa.uat.wallet.airpay.com.my")) {
                    // This URL is never loaded. Instead, the page form is read through script, the
                    // request JSON is stored on the button options, and submitPaymentRequest() runs.
                    if (url.startsWith("https://pay.google.com")) {
                        try {
                            // The constructor receives the URL and the activity extras before
                            // buildPaymentDataRequest is called statically.
                            new EghlSdk(url, paymentActivity.extras);
                            ButtonOptionsBuilder builder = ButtonOptions.newBuilder();
                            String requestJson = EghlSdk.buildPaymentDataRequest().toString();
                            // The payment data request is stored as a JSON string in
                            // builder.options.allowedPaymentMethods.
                            builder.options.allowedPaymentMethods = requestJson;
                            paymentActivity.mainWebView.loadUrl("javascript: " + paymentActivity.convertFormJsonTrimScript + "; window.HtmlViewer.getForm(convertFormToJsonTrim('frmProcessPayment'))");
                            paymentActivity.submitPaymentRequest();
                            return true;
                        } catch (JSONException e) {
                            // A JSONException from building the request leaves this callback as an
                            // unchecked exception.
                            throw new RuntimeException(e);
                        }
                    } else {
                        // The same two exact addresses as in the URL-only overload open outside;
                        // any other URL returns false.
                        if (!url.equals("https://www.ghl.com/privacy-notice")) {
                            if (!url.equals("https://www.e-ghl.com")) {
                                return false;
                            }
                        }
                        Uri pageUri = Uri.parse(url);
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        intent.setData(pageUri);
                        webView.getContext().startActivity(intent);
                        return true;
                    }
                } else {
                    // The launch uses the payment activity. When no app handles the URL,
                    // ActivityNotFoundException is logged and false lets the WebView try the URL
                    // itself.
                    try {
                        Intent appIntent = new Intent();
                        appIntent.setAction("android.intent.action.VIEW");
                        appIntent.setData(Uri.parse(url));
                        paymentActivity.startActivity(appIntent);
                        // handled is true on every path. The custom-scheme URL matches none of the
                        // web prefixes, so it returns right after launch. Any web prefix also
                        // shows wallet_app_opened and calls onExternalAppLaunched.
                        if (url.startsWith("https://uat.shopee.com.my")) {
                            handled = true;
                        } else {
                            handled = true;
                            if (!url.startsWith("https://shopeepay.com.my") && !url.startsWith("https://uat.shopeepay.com.my") && !url.startsWith("https://app.uat.shopeepay.ph") && !url.startsWith("https://app.shopeepay.ph") && !url.startsWith("https://wsa.uat.wallet.airpay.com.my")) {
                                return handled;
                            }
                        }
                        paymentActivity.infoText.setText(R.string.wallet_app_opened);
                        paymentActivity.paymentRouter.onExternalAppLaunched();
                        return handled;
                    } catch (ActivityNotFoundException e) {
                        Log.e("PaymentActivity", e.getMessage());
                        return false;
                    }
                }
            default:
                return super.shouldOverrideUrlLoading(webView, webResourceRequest);
        }
    }
}
