/*
 * Base activity that inflates the payment layout, binds its two WebViews and two text views into
 * public fields, and configures the main WebView. The main WebView's chrome client is given the
 * popup WebView, and scripts may open windows without a user gesture.
 */
package app.payment2;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import base.BaseActivity;
import com.obsaria.sdk.payment.R;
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
        setContentView(R.layout.activity_payment);

        // These lookups must follow setContentView; before the layout is set, findViewById returns
        // null.
        mainWebView = findViewById(R.id.main_webview);
        popupWebView = findViewById(R.id.popup_webview);
        this.rootLayout = findViewById(R.id.placeholder_layout);
        this.titleText = findViewById(R.id.title_text);
        this.infoText = findViewById(R.id.info_text);
        this.titleText.setText(getResources().getString(R.string.payment_title));
        mainWebView.setWebChromeClient(new PopupChromeClient(this, popupWebView));
        mainWebView.getSettings().setJavaScriptEnabled(true);
        mainWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mainWebView.getSettings().setAllowContentAccess(true);
        mainWebView.getSettings().setDomStorageEnabled(true);
        // LOAD_NO_CACHE makes every load go to the network instead of the HTTP cache, so gateway
        // pages are fetched fresh each time.
        mainWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
    }
}
