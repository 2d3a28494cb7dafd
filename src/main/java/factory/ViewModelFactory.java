/*
 * Opens URLs for an activity, either in a custom tab or in the in-app WebViewActivity, and checks
 * whether a URL can be opened at all. openUrlInApp tries a custom tab only when the caller allows
 * it, no headers are given and some installed service handles the custom tabs action. Otherwise,
 * or when starting the tab finds no activity, it falls back to WebViewActivity with the
 * JavaScript, DOM storage and header settings. host supplies the PackageManager, and activity
 * starts the intents.
 */
package factory;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.google.android.gms.common.api.internal.Logger;

import app.webview.BrowserOptions;
import app.webview.NoActivityException;
import app.webview.WebViewOptions;
import io.flutter.plugins.urllauncher.WebViewActivity;

import java.util.Map;

public final class ViewModelFactory {
    public final Object activity;
    public final Object host;
    public final Object extras;

    public ViewModelFactory(Object activity, Object host, Object extras) {
        this.activity = activity;
        this.host = host;
        this.extras = extras;
    }

    /**
     * True when some activity resolves the VIEW intent; a match in the com.android.fallback
     * package counts as no handler.
     */
    public boolean canLaunchUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        ComponentName component = intent.resolveActivity(((Context) host).getPackageManager());
        return component != null && !"com.android.fallback".equals(component.getPackageName());
    }

    public boolean openUrlInApp(String url, Boolean allowCustomTab, WebViewOptions webViewOptions, BrowserOptions browserOptions) {
        Activity current = (Activity) activity;
        // A null activity raises NoActivityException, which ErrorWrapper reports with its own
        // code.
        if (current == null) {
            throw new NoActivityException();
        }
        // webViewOptions.headers must be non-null because toHeadersBundle iterates it.
        Bundle headers = toHeadersBundle(webViewOptions.headers);
        // allowCustomTab is a Boolean, so a null value throws NullPointerException when unboxed.
        // Any header rules out the custom tab, since only the WebView path passes headers on.
        if (allowCustomTab && headers.isEmpty() && supportsCustomTabs()) {
            Intent tab = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            Bundle session = new Bundle();
            // A null session binder in the extras marks the intent as a custom tab request without
            // a bound session.
            session.putBinder("android.support.customtabs.extra.SESSION", null);
            tab.putExtras(session);
            tab.putExtra("android.support.customtabs.extra.TITLE_VISIBILITY", browserOptions.showTitle ? 1 : 0);
            try {
                current.startActivity(tab);
                return true;
            } catch (ActivityNotFoundException e) {
                // The failure is logged and control falls through to the WebView path below.
                Logger.log("UrlLauncher", "no custom tab activity, using WebViewActivity: " + url);
            }
        }
        Intent intent = new Intent(current, WebViewActivity.class)
                .putExtra("url", url)
                .putExtra("enableJavaScript", webViewOptions.enableJavaScript)
                .putExtra("enableDomStorage", webViewOptions.enableDomStorage)
                .putExtra("com.android.browser.headers", headers);
        try {
            current.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            // Returns false only when WebViewActivity itself cannot be started.
            return false;
        }
    }

    public boolean supportsCustomTabs() {
        Intent service = new Intent("android.support.customtabs.action.CustomTabsService");
        // True if at least one installed service answers the custom tabs action.
        return !((Context) host).getPackageManager().queryIntentServices(service, 0).isEmpty();
    }

    public static Bundle toHeadersBundle(Map<String, String> headers) {
        Bundle bundle = new Bundle();
        // Each entry becomes a string extra; an empty map gives an empty bundle, which leaves the
        // custom tab path open.
        for (Map.Entry<String, String> header : headers.entrySet()) {
            bundle.putString(header.getKey(), header.getValue());
        }
        return bundle;
    }
}
