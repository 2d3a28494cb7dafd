/*
 * Payment screen that builds a ViewModelFactory over itself and its extras, routes page events to
 * ActivityWebViewClient kind 1, and loads the URL extra.
 */
package com.obsaria.sdk.masterpass;

import android.os.Bundle;

import app.payment2.PaymentBaseActivity;
import app.webview.ActivityWebViewClient;
import factory.ViewModelFactory;

public final class MasterPassActivity extends PaymentBaseActivity {
    public ViewModelFactory lightboxInteractor;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The activity serves both as the launching activity and as the host Context whose
        // PackageManager canLaunchUrl and supportsCustomTabs query.
        lightboxInteractor = new ViewModelFactory(this, this, getIntent().getExtras());
        mainWebView.setWebViewClient(new ActivityWebViewClient(this, 1));
        mainWebView.loadUrl(getIntent().getStringExtra("URL"));
    }
}
