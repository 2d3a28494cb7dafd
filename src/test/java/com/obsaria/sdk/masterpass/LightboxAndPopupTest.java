/*
 * Covers two activities. MasterPassActivity loads its URL extra in a hidden WebView and ends on
 * the callback URL or an SSL failure. PopupActivity opens for windows the page creates and closes
 * on a marker URL. The lightbox helper builds the activity with both extras set, and newWindow
 * simulates window.open through the chrome client.
 */
package com.obsaria.sdk.masterpass;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.*;
import android.view.View;
import android.webkit.*;

import com.obsaria.sdk.payment.popup.PopupActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class LightboxAndPopupTest {
    private static final String CALLBACK = "https://merchant.test/cb";

    private static MasterPassActivity lightbox() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MasterPassActivity.class)
                .putExtra("URL", "https://pay.test/box").putExtra("MasterPassLightBoxCallBackURL", CALLBACK);
        return Robolectric.buildActivity(MasterPassActivity.class, intent).setup().get();
    }

    private static WebView newWindow(WebView web) {
        WebView.WebViewTransport transport = web.new WebViewTransport();
        assertTrue(shadowOf(web).getWebChromeClient().onCreateWindow(web, false, true, Message.obtain(new Handler(Looper.getMainLooper()), 0, transport)));
        return transport.getWebView();
    }

    @Test
    public void lightboxShowsPageThenEndsOnCallbackOrSslFailure() {
        MasterPassActivity box = lightbox();
        WebView web = box.mainWebView;
        WebViewClient client = shadowOf(web).getWebViewClient();
        assertEquals("https://pay.test/box", shadowOf(web).getLastLoadedUrl());
        // The page stays GONE until onPageFinished, which shows it and hides rootLayout.
        assertEquals(View.GONE, web.getVisibility());
        client.onPageFinished(web, "https://pay.test/box");
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.GONE, box.rootLayout.getVisibility());
        // Two events leave the activity open: the callback URL appearing only inside a query, and
        // a host lookup error (-2).
        client.onPageStarted(web, "https://pay.test/next?cb=" + CALLBACK, null);
        client.onReceivedError(web, -2, "lookup", "u");
        assertFalse(box.isFinishing());
        // A URL that starts with the callback finishes with result 555. Its query parameters are
        // copied into the result, so b reads 2.
        client.onPageStarted(web, CALLBACK + "?a=1&b=2", null);
        assertTrue(box.isFinishing());
        assertEquals(555, shadowOf(box).getResultCode());
        assertEquals("2", shadowOf(box).getResultIntent().getStringExtra("b"));

        MasterPassActivity failed = lightbox();
        // An SSL handshake error (-11) finishes at once with result -6767.
        shadowOf(failed.mainWebView).getWebViewClient().onReceivedError(failed.mainWebView, -11, "ssl", "u");
        assertTrue(failed.isFinishing());
        assertEquals(-6767, shadowOf(failed).getResultCode());
    }

    @Test
    public void popupWindowOpensPopupActivityThatInjectsCloseScriptAndCloses() {
        MasterPassActivity box = lightbox();
        WebView window = newWindow(box.mainWebView);
        // Each onCreateWindow call yields a fresh WebView.
        assertNotSame(window, newWindow(box.mainWebView));
        // The first page start in the new window opens PopupActivity with that URL rather than
        // loading it there.
        shadowOf(window).getWebViewClient().onPageStarted(window, "https://pay.test/pop", null);
        Intent opened = shadowOf(box).getNextStartedActivity();
        assertEquals(PopupActivity.class.getName(), opened.getComponent().getClassName());

        PopupActivity popup = Robolectric.buildActivity(PopupActivity.class, opened).setup().get();
        WebView web = popup.mainWebView;
        WebViewClient client = shadowOf(web).getWebViewClient();
        assertEquals("https://pay.test/pop", shadowOf(web).getLastLoadedUrl());
        client.onPageFinished(web, "https://pay.test/pop");
        // Once the page finishes, windowCloseScript is run through a javascript: URL.
        assertEquals("javascript: " + popup.windowCloseScript, shadowOf(web).getLastLoadedUrl());
        // The marker inside a path does not close the popup; only the bare eghl:close_pop URL
        // does.
        client.onPageStarted(web, "https://pay.test/eghl:close_pop", null);
        assertFalse(popup.isFinishing());
        client.onPageStarted(web, "eghl:close_pop", null);
        assertTrue(popup.isFinishing());
    }
}
