/*
 * AndroidViewModel that creates one GoogleApi client per instance, so the client lasts as long as
 * the ViewModel, across configuration changes.
 */
package viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import com.google.android.gms.common.api.GoogleApi;

public class PaymentViewModel extends AndroidViewModel {
    public final GoogleApi paymentsClient;

    public PaymentViewModel(Application application) {
        super(application);
        paymentsClient = new GoogleApi();
    }
}
