/*
 * Drives each browser method of ViewModelFactory through BrowserMethodHandler. An integer kind
 * selects the method, and the answer comes back as a list through a reply callback.
 * Package-manager shadows register viewer activities and a Custom Tabs service, so URL resolution
 * succeeds or fails on demand. The second test follows an in-app page from launch through a popup
 * window to its closing.
 */
package app.webview;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.*;
import android.os.*;
import android.webkit.WebView;

import factory.ViewModelFactory;
import io.flutter.plugins.urllauncher.WebViewActivity;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import ui.HostActivity;

@RunWith(RobolectricTestRunner.class)
public class UrlLauncherTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
    private final ViewModelFactory launcher = new ViewModelFactory(host, app, null);
    private Object reply;

    /**
     * Arguments are copied into a mutable list. The reply must arrive before onMethodCall returns,
     * and because reply is never cleared between calls, a missing answer would return the previous
     * one.
     */
    private List<?> call(ViewModelFactory target, int kind, Object... args) {
        new BrowserMethodHandler(target, kind).onMethodCall(new ArrayList<>(Arrays.asList(args)), r -> reply = r);
        return (List<?>) reply;
    }

    private void addViewer(String pkg, String scheme) {
        ComponentName viewer = new ComponentName(pkg, pkg + ".Fallback");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(viewer, filter);
    }

    @Test
    public void eachMethodAnswersThroughItsReply() {
        // Robolectric then refuses to start activities that no registered component resolves, so
        // launch answers reflect only the filters added here.
        shadowOf(app).checkActivities(true);
        addViewer("org.viewer", "https");
        addViewer("com.android.fallback", "odd");
        // Kind 0 answers true only for the https URL. The odd scheme, handled only by
        // com.android.fallback, answers false, and so does the unhandled none scheme.
        assertEquals(List.of(true), call(launcher, 0, "https://s.test"));
        assertEquals(List.of(false), call(launcher, 0, "odd://x"));
        assertEquals(List.of(false), call(launcher, 0, "none://x"));
        assertEquals(List.of(false), call(launcher, 1, "none://x", Map.of()));
        // Without an activity, kinds 1 and 2 answer with the error code NO_ACTIVITY as the first
        // element.
        ViewModelFactory noActivity = new ViewModelFactory(null, app, null);
        assertEquals("NO_ACTIVITY", call(noActivity, 1, "https://s.test", Map.of()).get(0));
        assertEquals("NO_ACTIVITY", call(noActivity, 2, "https://s.test", false, new WebViewOptions(), null).get(0));
        assertEquals(List.of(false), call(launcher, 3));
        // When kind 3 throws, the reply holds the exception's simple class name.
        assertEquals("NullPointerException", call(new ViewModelFactory(null, null, null), 3).get(0));
        assertEquals(Collections.singletonList(null), call(launcher, 4));
    }

    @Test
    public void inAppViewLoadsUrlFollowsPopupsAndCloses() {
        ComponentName tabs = new ComponentName("org.tabs", "org.tabs.Service");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(tabs);
        // Registering a service for the Custom Tabs action turns the kind 3 answer from false to
        // true.
        shadowOf(app.getPackageManager()).addIntentFilterForService(tabs, new IntentFilter("android.support.customtabs.action.CustomTabsService"));
        WebViewOptions options = new WebViewOptions();
        options.enableJavaScript = true;
        options.headers = Map.of();
        assertEquals(List.of(true), call(launcher, 3));
        assertEquals(List.of(true), call(launcher, 2, "https://s.test/tab", true, options, new BrowserOptions()));
        // The tab launch carries the Custom Tabs session extra.
        assertTrue(shadowOf(host).getNextStartedActivity().hasExtra("android.support.customtabs.extra.SESSION"));

        // With a header present, the next started intent is built into WebViewActivity. That
        // activity loads the URL with those headers and with JavaScript on.
        options.headers = Map.of("X-A", "1");
        assertEquals(List.of(true), call(launcher, 2, "https://s.test/a", true, options, new BrowserOptions()));
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        assertEquals("https://s.test/a", shadowOf(web.webView).getLastLoadedUrl());
        assertEquals(Map.of("X-A", "1"), shadowOf(web.webView).getLastAdditionalHttpHeaders());
        assertTrue(web.webView.getSettings().getJavaScriptEnabled());

        // Simulates window.open: onCreateWindow hands the popup WebView back through the transport
        // carried in the message.
        WebView.WebViewTransport transport = web.webView.new WebViewTransport();
        assertTrue(shadowOf(web.webView).getWebChromeClient().onCreateWindow(web.webView, false, true, Message.obtain(new Handler(Looper.getMainLooper()), 0, transport)));
        WebView popup = transport.getWebView();
        // The popup's client overrides the navigation, and the URL is loaded in the main WebView
        // instead.
        assertTrue(shadowOf(popup).getWebViewClient().shouldOverrideUrlLoading(popup, "https://s.test/pop"));
        assertEquals("https://s.test/pop", shadowOf(web.webView).getLastLoadedUrl());

        call(launcher, 4);
        // The close from kind 4 runs only after the main looper is idled, so the idle comes before
        // the finishing check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(web.isFinishing());
    }
}
