/*
 * Drives PaymentActivity end to end. start fakes the network capabilities and launches the
 * activity with gateway extras, client reaches its WebViewClient, and JsBridge calls stand in for
 * page JavaScript. GatewayServer answers status queries, and await polls the main looper until the
 * activity finishes. The tests cover the signed URL, the e-mandate post, offline start, results
 * read from the return URL or the page, gateway queries, a wallet link, SSL failure, the payment
 * timeout, exit with and without a cancel URL, and refusal on an emulator fingerprint.
 */
package com.obsaria.sdk.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;


import app.payment2.JsBridge;
import app.payment.EghlSdk;
import com.google.android.gms.common.api.internal.Utils;
import com.sun.net.httpserver.HttpServer;
import gateway.GatewayServer;

import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class PaymentFlowTest {
    static final String RETURN = "https://shop.test/return";
    GatewayServer gateway;

    @After
    public void stop() {
        if (gateway != null) gateway.stop();
    }

    /**
     * Base extras with an empty HashValue, QueryCount 3 and PaymentTimeOut -1. Password and
     * QueryCount are expected to stay out of the loaded URL.
     */
    static Bundle extras(String gatewayUrl) {
        Bundle b = new Bundle();
        b.putString("PaymentGateway", gatewayUrl);
        b.putString("ServiceID", "SID");
        b.putString("PaymentID", "P1");
        b.putString("Amount", "12.5");
        b.putString("CurrencyCode", "MYR");
        b.putString("HashValue", "");
        b.putString("Password", "pw");
        b.putString("MerchantReturnURL", RETURN);
        b.putInt("QueryCount", 3);
        b.putInt("PaymentTimeOut", -1);
        return b;
    }

    /**
     * The active network gets the INTERNET capability only when online is true, which decides
     * whether the activity loads or finishes at once.
     */
    static PaymentActivity start(Bundle extras, boolean online) {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        if (online) shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaymentActivity.class).putExtras(extras);
        return Robolectric.buildActivity(PaymentActivity.class, intent).setup().get();
    }

    static WebViewClient client(PaymentActivity a) {
        return shadowOf(a.mainWebView).getWebViewClient();
    }

    /**
     * Waits up to 250 rounds of 20 ms, about five seconds, while background queries post their
     * results to the main looper.
     */
    static void await(PaymentActivity a) throws InterruptedException {
        for (int i = 0; i < 250 && !a.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Returns 99 when the result intent has no TxnStatus.
     */
    static int status(PaymentActivity a) {
        return shadowOf(a).getResultIntent().getIntExtra("TxnStatus", 99);
    }

    @Test
    public void loadsSignedPaymentUrl() {
        PaymentActivity a = start(extras("https://pg.test/pay.aspx"), true);
        Uri loaded = Uri.parse(shadowOf(a.mainWebView).getLastLoadedUrl());
        assertEquals("pg.test", loaded.getHost());
        // Amount 12.5 is sent as 12.50, while 1234567.89 further down keeps its value with no
        // grouping separators.
        assertEquals("12.50", loaded.getQueryParameter("Amount"));
        assertEquals(null, loaded.getQueryParameter("Password"));
        assertEquals(null, loaded.getQueryParameter("QueryCount"));
        assertEquals("1.0.0", loaded.getQueryParameter("sdk"));
        // HashValue is the SHA-256 of password, ServiceID, PaymentID, formatted amount, currency
        // and return URL joined without separators, followed by the literal text null seven times.
        assertEquals(Utils.sha256("pwSIDP112.50MYR" + RETURN + "nullnullnullnullnullnullnull"), loaded.getQueryParameter("HashValue"));
        Bundle large = extras("https://pg.test/pay.aspx");
        large.putString("Amount", "1234567.89");
        loaded = Uri.parse(shadowOf(start(large, true).mainWebView).getLastLoadedUrl());
        assertEquals("1234567.89", loaded.getQueryParameter("Amount"));
    }

    /**
     * Keeps the last postUrl arguments in static fields, which every WebView shares and which
     * outlive a single test.
     */
    @Implements(WebView.class)
    public static class PostRecordingWebView extends ShadowWebView {
        static String url, body;

        @Implementation
        protected void postUrl(String postUrl, byte[] postData) {
            url = postUrl;
            body = new String(postData);
        }
    }

    @Test
    @Config(shadows = PostRecordingWebView.class)
    public void postsEMandateEnrollment() {
        Bundle e = extras("https://pg.test/pay.aspx");
        e.putString("TransactionType", "emandate01");
        start(e, true);
        // An e-mandate transaction type posts to the fixed enrollment endpoint instead of loading
        // the gateway. The body keeps TransactionType and sdk and drops PaymentGateway.
        assertEquals("https://mandate-a.example/eMandateAPI/eMandate/Enrollment", PostRecordingWebView.url);
        Uri body = Uri.parse(PostRecordingWebView.body);
        assertEquals("emandate01", body.getQueryParameter("TransactionType"));
        assertEquals(null, body.getQueryParameter("PaymentGateway"));
        assertEquals("1.0.0", body.getQueryParameter("sdk"));
    }

    @Test
    public void noInternetFinishesWith5454() {
        PaymentActivity a = start(extras("https://pg.test/pay.aspx"), false);
        // Without internet the activity finishes during setup with -5454.
        assertTrue(a.isFinishing());
        assertEquals(-5454, shadowOf(a).getResultCode());
    }

    @Test
    public void returnUrlWithStatusFinishes() {
        PaymentActivity a = start(extras("https://pg.test/pay.aspx"), true);
        // A return URL carrying TxnStatus finishes with that status as the result code, 1 here,
        // along with its message.
        client(a).onPageStarted(a.mainWebView, RETURN + "?TxnStatus=1&TxnMessage=Declined", null);
        assertEquals(1, shadowOf(a).getResultCode());
        assertEquals("Declined", shadowOf(a).getResultIntent().getStringExtra("TxnMessage"));
    }

    @Test
    public void returnPageResultIsRead() {
        PaymentActivity a = start(extras("https://pg.test/pay.aspx"), true);
        // The bare return URL has no status, so the page is asked for its result through
        // window.HtmlViewer.getResult.
        client(a).onPageStarted(a.mainWebView, RETURN, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(a.mainWebView).getLastLoadedUrl().contains("window.HtmlViewer.getResult"));
        // getResult reads the named input fields from the HTML, so TxnStatus 0 and TxnMessage Paid
        // become the result.
        new JsBridge(a).getResult("", "<form>\n<input name=\"TxnStatus\" value=\"0\">\n<input name=\"TxnMessage\" value=\"Paid\">");
        assertEquals(0, shadowOf(a).getResultCode());
        assertEquals("Paid", shadowOf(a).getResultIntent().getStringExtra("TxnMessage"));

        Bundle e = extras("https://pg.test/pay.aspx");
        e.putString("MerchantApprovalURL", "https://shop.test/ok");
        e.putString("MerchantUnApprovalURL", "https://shop.test/fail");
        PaymentActivity b = start(e, true);
        // MerchantUnApprovalURL triggers the same result request as the return URL.
        client(b).onPageStarted(b.mainWebView, "https://shop.test/fail", null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(b.mainWebView).getLastLoadedUrl().contains("window.HtmlViewer.getResult"));
    }

    @Test
    public void unreadableResultQueriesGatewayUntilFinal() throws Exception {
        gateway = new GatewayServer("pw");
        gateway.register("P1", "12.50", "MYR", "Approved", 2, 0);
        PaymentActivity a = start(extras(gateway.start()), true);
        // An unreadable result makes the activity query the gateway. idleFor advances delayed
        // retries 100 ms per round, for up to 100 rounds.
        new JsBridge(a).getResult("not json", "");
        for (int i = 0; i < 100 && !a.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // The registered Approved answer ends with result code 0.
        assertEquals(0, shadowOf(a).getResultCode());
        assertEquals("Approved", shadowOf(a).getResultIntent().getStringExtra("TxnMessage"));

        HttpServer plain = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        plain.createContext("/", exchange -> {
            byte[] body = "Gateway busy".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        plain.start();
        try {
            // A gateway answering plain text instead of a status ends with result code 2.
            PaymentActivity b = start(extras("http://localhost:" + plain.getAddress().getPort() + "/"), true);
            new JsBridge(b).getResult("not json", "");
            await(b);
            assertEquals(2, shadowOf(b).getResultCode());
        } finally {
            plain.stop(0);
        }
    }

    @Test
    public void walletLinkOpensItsAppThenQueries() throws Exception {
        gateway = new GatewayServer("pw");
        gateway.register("P1", "12.50", "MYR", "Paid in wallet", 0);
        PaymentActivity a = start(extras(gateway.start()), true);
        String link = "https://shopeepay.com.my/pay?id=1";
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (p, m, args) -> Uri.parse(link));
        // The wallet link is handled outside the WebView. It is started as an activity with the
        // link as data and the info text is set to wallet_app_opened, after which the gateway is
        // queried.
        assertTrue(client(a).shouldOverrideUrlLoading(a.mainWebView, request));
        assertEquals(link, shadowOf(a).getNextStartedActivity().getDataString());
        assertEquals(a.getString(R.string.wallet_app_opened), a.infoText.getText().toString());
        await(a);
        assertEquals("Paid in wallet", shadowOf(a).getResultIntent().getStringExtra("TxnMessage"));
    }

    @Test
    public void sslFailureFinishesWith6767() {
        PaymentActivity a = start(extras("https://pg.test/pay.aspx"), true);
        // An SSL handshake error (-11) ends with -6767.
        client(a).onReceivedError(a.mainWebView, -11, "handshake", "https://pg.test/pay.aspx");
        assertEquals(-6767, shadowOf(a).getResultCode());
    }

    @Test
    public void expiredTimerQueriesAndToasts() throws Exception {
        gateway = new GatewayServer("pw");
        gateway.register("P1", "12.50", "MYR", "Failed", 1);
        Bundle e = extras(gateway.start());
        // A PaymentTimeOut of 1 starts a timer once a page finishes. Idling two seconds expires it
        // and shows Payment expired., and the query that follows ends with result 1.
        e.putInt("PaymentTimeOut", 1);
        PaymentActivity a = start(e, true);
        client(a).onPageFinished(a.mainWebView, "https://pg.test/page");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("Payment expired.", ShadowToast.getTextOfLatestToast());
        await(a);
        assertEquals(1, shadowOf(a).getResultCode());
    }

    @Test
    public void exitWithoutCancelUrlFinishesAtOnce() {
        PaymentActivity a = start(extras("https://pg.test/pay.aspx"), true);
        // Back opens a confirm dialog. With no cancel URL known, confirming finishes at once with
        // -999.
        a.onBackPressed();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(-999, shadowOf(a).getResultCode());
    }

    @Test
    public void exitLoadsCancelUrlThenFinishes() {
        PaymentActivity a = start(extras("https://pg.test/pay.aspx"), true);
        // The page reports a cancel URL through the bridge, so confirming loads that URL and waits
        // instead of finishing.
        new JsBridge(a).getCancelURL("https://pg.test/cancel");
        a.onBackPressed();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://pg.test/cancel", shadowOf(a.mainWebView).getLastLoadedUrl());
        assertTrue(!a.isFinishing());
        // Once the cancel page finishes, both the result code and TxnStatus are -999.
        client(a).onPageFinished(a.mainWebView, "https://pg.test/cancel");
        assertEquals(-999, shadowOf(a).getResultCode());
        assertEquals(-999, status(a));
    }

    @Test
    public void rootedOrEmulatedDeviceIsRefused() {
        Context context = RuntimeEnvironment.getApplication();
        // The first getInstance passes on the default build. With a generic fingerprint ending in
        // test-keys, the next call throws a RuntimeException whose cause mentions rooted device or
        // emulator.
        EghlSdk.getInstance(context);
        ShadowBuild.setFingerprint("generic/sdk/generic:15/x/1:user/test-keys");
        try {
            EghlSdk.getInstance(context);
            throw new AssertionError("not refused");
        } catch (RuntimeException e) {
            assertTrue(e.getCause().getMessage().contains("rooted device or emulator"));
        }
    }
}
