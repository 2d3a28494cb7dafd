/*
 * Runs PaymentActivity under Robolectric against a local GatewayServer that holds one order with
 * status 0. The gateway URL and payment fields go in as extras, and the active network is given
 * internet capability. The test then opens the activity, fakes arrival at the return URL and
 * triggers the status lookup through JsBridge. It waits for the activity to finish and prints the
 * result code and every result extra.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Bundle;
import android.os.Looper;


import com.obsaria.sdk.payment.PaymentActivity;
import gateway.GatewayServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/** The merchant app's part: start a payment against the gateway stand-in and print what comes back. */
@RunWith(RobolectricTestRunner.class)
public class MerchantAppExample {
    @Test
    public void pay() throws Exception {
        GatewayServer gateway = new GatewayServer("merchant-secret");
        gateway.register("ORDER-1001", "25.90", "MYR", "Transaction successful", 0);
        Bundle extras = new Bundle();
        extras.putString("PaymentGateway", gateway.start());
        extras.putString("Password", "merchant-secret");
        extras.putString("HashValue", "");
        extras.putString("ServiceID", "SHOP");
        extras.putString("PaymentID", "ORDER-1001");
        // "25.9" still matches the "25.90" registered above, because GatewayServer.matches
        // compares amounts as BigDecimal values.
        extras.putString("Amount", "25.9");
        extras.putString("CurrencyCode", "MYR");
        extras.putString("MerchantReturnURL", "https://shop.example/return");
        extras.putInt("QueryCount", 3);
        extras.putInt("PaymentTimeOut", -1);

        // Gives the active network NET_CAPABILITY_INTERNET, so code that reads its capabilities
        // sees a connection.
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaymentActivity.class).putExtras(extras);
        PaymentActivity activity = Robolectric.buildActivity(PaymentActivity.class, intent).setup().get();
        System.out.println("WebView loaded: " + shadowOf(activity.mainWebView).getLastLoadedUrl());

        // Reports a page start at the same URL passed as MerchantReturnURL, as if the gateway had
        // sent the buyer back to the shop.
        shadowOf(activity.mainWebView).getWebViewClient().onPageStarted(activity.mainWebView, "https://shop.example/return", null);
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric's WebView runs no script: answer the injected getResult as a return page with no result does,
        // so the SDK asks the gateway for the status.
        new app.payment2.JsBridge(activity).getResult("", "");
        // Polls at most 250 rounds of 20 ms, idling the main looper each time, until the activity
        // is finishing.
        for (int i = 0; i < 250 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        Intent result = shadowOf(activity).getResultIntent();
        System.out.println("Result code: " + shadowOf(activity).getResultCode());
        // Prints every extra on the result intent, whatever its keys.
        for (String key : result.getExtras().keySet()) {
            System.out.println("  " + key + " = " + result.getExtras().get(key));
        }
        gateway.stop();
    }
}
