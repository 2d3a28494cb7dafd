package app.payment2;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import base.BaseActivity;
import web.PopupChromeClient;

public abstract class PaymentBaseActivity extends BaseActivity {
    public RelativeLayout rootLayout;
    public WebView mainWebView;
    public WebView popupWebView;
    public TextView titleText;
    public TextView infoText;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(2131427440);

        mainWebView = (WebView) findViewById(2131231244);
        popupWebView = (WebView) findViewById(2131231245);
        this.rootLayout = (RelativeLayout) findViewById(2131231108);
        this.titleText = (TextView) findViewById(2131231105);
        this.infoText = (TextView) findViewById(2131231104);
        this.titleText.setText(getResources().getString(2131755096));
        mainWebView.setWebChromeClient(new PopupChromeClient(this, popupWebView));
        mainWebView.getSettings().setJavaScriptEnabled(true);
        mainWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mainWebView.getSettings().setAllowContentAccess(true);
        mainWebView.getSettings().setDomStorageEnabled(true);
        mainWebView.getSettings().setCacheMode(2);
    }
}
