/*
 * Answers one channel method per instance: kind chooses whether to check or launch a URL, open it
 * in-app, report custom-tab support or broadcast a close, and target does the work. Each call
 * replies exactly once with a list. It holds the result at index 0, or, if a Throwable is caught,
 * the list built by ErrorWrapper.wrapError.
 */
package app.webview;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import core.Reply;
import errors.ErrorWrapper;
import factory.ViewModelFactory;
import messaging.MessageHandler;
import ui.HostActivity;

import java.util.ArrayList;
import java.util.Map;

public final class BrowserMethodHandler implements MessageHandler {

    /**
     * 0 checks a URL, 1 launches it, 2 opens it in-app and 3 reports custom-tab support; any other
     * value broadcasts the close action.
     */
    public final int kind;
    public final ViewModelFactory target;

    public BrowserMethodHandler(ViewModelFactory target, int kind) {
        this.kind = kind;
        this.target = target;

    }

    @Override
    public final void onMethodCall(Object arguments, Reply reply) {
        ViewModelFactory viewModelFactory;
        switch (this.kind) {
            case 0:
                viewModelFactory = this.target;
                ArrayList checkResult = new ArrayList();
                // arguments must be a list whose first item is the URL String. These casts sit
                // outside the try, so a list of the wrong shape throws from onMethodCall instead
                // of producing an error reply.
                String url = (String) ((ArrayList) arguments).get(0);
                try {
                    checkResult.add(0, viewModelFactory.canLaunchUrl(url));
                } catch (Throwable th) {
                    checkResult = ErrorWrapper.wrapError(th);
                }
                reply.reply(checkResult);
                return;
            case 1:
                viewModelFactory = this.target;
                ArrayList launchResult = new ArrayList();
                ArrayList launchArgs = (ArrayList) arguments;
                String launchUrl = (String) launchArgs.get(0);
                // Index 1 holds the header map. It is turned into a Bundle and attached under the
                // extra key the browser reads for request headers.
                Map headers = (Map) launchArgs.get(1);
                try {
                    HostActivity activity = (HostActivity) viewModelFactory.activity;
                    // With no activity, NoActivityException is thrown and caught below, so the
                    // caller gets an error reply rather than false.
                    if (activity != null) {
                        Intent intent = new Intent("android.intent.action.VIEW");
                        intent.setData(Uri.parse(launchUrl));
                        intent.putExtra("com.android.browser.headers", ViewModelFactory.toHeadersBundle(headers));
                        // A missing handler makes the reply false instead of an error; any other
                        // failure from startActivity reaches the outer catch.
                        Boolean launched = Boolean.FALSE;
                        try {
                            activity.startActivity(intent);
                            launched = Boolean.TRUE;
                        } catch (ActivityNotFoundException unused) {
                        }
                        launchResult.add(0, launched);
                    } else {
                        throw new NoActivityException();
                    }
                } catch (Throwable th) {
                    launchResult = ErrorWrapper.wrapError(th);
                }
                reply.reply(launchResult);
                return;
            case 2:
                viewModelFactory = this.target;
                ArrayList openResult = new ArrayList();
                ArrayList openArgs = (ArrayList) arguments;
                String inAppUrl = (String) openArgs.get(0);
                // Four positional arguments (URL, a Boolean flag, WebView options and browser
                // options) are passed unchanged to openUrlInApp.
                Boolean openFlag = (Boolean) openArgs.get(1);
                WebViewOptions webViewOptions = (WebViewOptions) openArgs.get(2);
                BrowserOptions browserOptions = (BrowserOptions) openArgs.get(3);
                try {
                    openResult.add(0, viewModelFactory.openUrlInApp(inAppUrl, openFlag, webViewOptions, browserOptions));
                } catch (Throwable th) {
                    openResult = ErrorWrapper.wrapError(th);
                }
                reply.reply(openResult);
                return;
            case 3:
                viewModelFactory = this.target;
                ArrayList supportResult = new ArrayList();
                try {
                    supportResult.add(0, viewModelFactory.supportsCustomTabs());
                } catch (Throwable th) {
                    supportResult = ErrorWrapper.wrapError(th);
                }
                reply.reply(supportResult);
                return;
            default:
                viewModelFactory = this.target;
                ArrayList closeResult = new ArrayList();
                try {
                    // Unlike kind 1, this uses host rather than activity as the Context. On
                    // success the reply carries null at index 0.
                    Intent closeIntent = new Intent("close action");
                    ((Context) viewModelFactory.host).sendBroadcast(closeIntent);
                    closeResult.add(0, null);
                } catch (Throwable th) {
                    closeResult = ErrorWrapper.wrapError(th);
                }
                reply.reply(closeResult);
                return;
        }
    }
}
