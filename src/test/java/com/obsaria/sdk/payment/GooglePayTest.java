/*
 * Checks the in-page Google Pay link. PaymentActivity intercepts a pay.google.com URL that carries
 * a request in its __WA__ fragment and asks the page for its form through the HtmlViewer bridge.
 * It posts the form with the token to the gateway only once both are present. EghlSdk's static
 * request state merges that fragment with the extras. click sets the next payment result, drives
 * one intercepted link and can answer the form request.
 */
package com.obsaria.sdk.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.payment.EghlSdk;
import app.payment2.JsBridge;
import com.google.android.gms.common.api.GoogleApi;

import java.lang.reflect.Proxy;
import java.net.URLEncoder;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GooglePayTest {
    static final String GW = "https://gateway.test/pay";
    /**
     * The single-quoted JSON is accepted by org.json's lenient parser.
     */
    static final String REQ = "{'requestId':'r1','returnUrl':'https://shop.test/gp','args':{'allowedPaymentMethods':[{'parameters':"
            + "{'allowedCardNetworks':['VISA','MASTERCARD']},'tokenizationSpecification':{'parameters':{'gateway':'samplegw',"
            + "'gatewayMerchantId':'M42'}}}],'transactionInfo':{'currencyCode':'USD','totalPrice':'1.00'},"
            + "'merchantInfo':{'merchantName':'Page','merchantOrigin':'page.test'}}}";
    String posted;
    JsBridge bridge;
    WebViewClient client;

    static String payUrl(String request) throws Exception {
        // The request is URL-encoded into the fragment after __WA__=.
        return "https://pay.google.com/gp/p/ui/pay#__WA__=" + URLEncoder.encode(request, "UTF-8");
    }

    static Bundle extras() {
        Bundle b = PaymentFlowTest.extras(GW);
        b.putString("MerchantName", "Shop");
        b.putString("MerchantWebsite", "shop.test");
        return b;
    }

    boolean click(PaymentActivity a, String payment, String form) throws Exception {
        GoogleApi.setNextPayment(payment);
        String url = payUrl(REQ);
        WebResourceRequest req = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (p, m, args) -> Uri.parse(url));
        boolean handled = client.shouldOverrideUrlLoading(a.mainWebView, req);
        if (form != null) bridge.getForm(form);
        shadowOf(Looper.getMainLooper()).idle();
        return handled;
    }

    @Test
    public void payLinkReadsFormAndPostsTokenOnlyWhenPaid() throws Exception {
        PaymentActivity a = PaymentFlowTest.start(extras(), true);
        bridge = (JsBridge) shadowOf(a.mainWebView).getJavascriptInterface("HtmlViewer");
        client = PaymentFlowTest.client(a);
        // Swapping in this subclass makes later posts land in posted instead of sending a real
        // request. client and bridge were already taken from the original view.
        a.mainWebView = new WebView(a) {
            @Override
            public void postUrl(String url, byte[] body) {
                posted = url + " " + new String(body);
            }
        };
        String paid = "{'paymentMethodData':{'tokenizationData':{'token':'{\"sig\":\"a&b\"}'}}}";

        // Paid but without a form yet, nothing is posted.
        assertTrue(click(a, paid, null));
        assertNull("paid without the page form posts nothing", posted);
        // Unpaid with a form, the page is asked for frmProcessPayment through a javascript URL.
        // Nothing is posted and the activity stays open.
        assertTrue(click(a, null, "{\"PaymentID\":\"P1\",\"Amount\":\"12.50\"}"));
        assertTrue(shadowOf(a.mainWebView).getLastLoadedUrl()
                .endsWith("window.HtmlViewer.getForm(convertFormToJsonTrim('frmProcessPayment'))"));
        assertNull("unpaid leaves the page", posted);
        assertFalse(a.isFinishing());

        click(a, paid, null);
        // The paid third click uses the form stored earlier and posts it form-encoded with the
        // token appended, so {"sig":"a&b"} becomes %7B%22sig%22%3A%22a%26b%22%7D.
        assertEquals(GW + " PaymentID=P1&Amount=12.50&GooglePayToken=%7B%22sig%22%3A%22a%26b%22%7D", posted);
    }

    @Test
    public void payLinkRequestMergesPageMethodsWithExtrasAmounts() throws Exception {
        // The constructor sets the static fields read by buildPaymentDataRequest and gateway, so
        // each new instance replaces the earlier state.
        new EghlSdk(payUrl(REQ), extras());
        JSONObject r = EghlSdk.buildPaymentDataRequest();
        assertEquals(2, r.getInt("apiVersion"));
        assertEquals(0, r.getInt("apiVersionMinor"));
        JSONObject card = r.getJSONArray("allowedPaymentMethods").getJSONObject(0);
        assertEquals("CARD", card.getString("type"));
        assertEquals("[\"VISA\",\"MASTERCARD\"]", card.getJSONObject("parameters").getJSONArray("allowedCardNetworks").toString());
        assertEquals("{\"gateway\":\"samplegw\",\"gatewayMerchantId\":\"M42\"}",
                card.getJSONObject("tokenizationSpecification").getJSONObject("parameters").toString());
        // Currency and amount come from the extras, MYR and 12.5, instead of the page's USD and
        // 1.00. A checkoutOption and a FINAL status are added.
        assertEquals("{\"currencyCode\":\"MYR\",\"totalPrice\":\"12.5\",\"checkoutOption\":\"COMPLETE_IMMEDIATE_PURCHASE\","
                + "\"totalPriceStatus\":\"FINAL\"}", r.getJSONObject("transactionInfo").toString());
        assertEquals("Shop", r.getJSONObject("merchantInfo").getString("merchantName"));
        assertEquals("shop.test", r.getJSONObject("merchantInfo").getString("merchantOrigin"));
        Bundle noAmount = extras();
        noAmount.remove("Amount");
        new EghlSdk(payUrl(REQ), noAmount);
        // Without an Amount extra, totalPrice is left out.
        assertFalse(EghlSdk.buildPaymentDataRequest().getJSONObject("transactionInfo").has("totalPrice"));

        // Without __WA__= the fragment is ignored, and gateway keeps samplegw.
        new EghlSdk("https://pay.google.com/gp/p/ui/pay#other=" + URLEncoder.encode(REQ.replace("samplegw", "x"), "UTF-8"), extras());
        assertEquals("samplegw", EghlSdk.gateway);
        // A request lacking gatewayMerchantId throws, yet gateway already holds new, so the field
        // is set before the failure.
        assertThrows(RuntimeException.class, () -> new EghlSdk(payUrl(REQ.replace("'gatewayMerchantId'", "'id'")
                .replace("samplegw", "new")), extras()));
        assertEquals("new", EghlSdk.gateway);
    }
}
