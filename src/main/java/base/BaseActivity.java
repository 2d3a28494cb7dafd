/*
 * Base activity that offers every activity result to its own ActivityResultRegistry before the
 * platform's default handling. It also exposes a shared request-code counter, the lifecycle
 * registry and a slot for a ViewModel factory.
 */
package base;

import android.content.Intent;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedDispatcher;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ViewModelProvider;

import activityresult.ActivityResultRegistry;

import java.util.concurrent.atomic.AtomicInteger;

public class BaseActivity extends ComponentActivity {
    public final ActivityResultRegistry activityResultRegistry = new ActivityResultRegistry();
    public final AtomicInteger nextLocalRequestCode = new AtomicInteger();
    /**
     * Construction fails with ClassCastException unless getLifecycle returns a LifecycleRegistry.
     */
    public final LifecycleRegistry lifecycleRegistry = (LifecycleRegistry) getLifecycle();
    public ViewModelProvider.Factory defaultFactory;

    public final OnBackPressedDispatcher backDispatcher() {
        return getOnBackPressedDispatcher();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result the registry claims (it returns true) stops here; any other request code goes
        // to the superclass.
        if (!activityResultRegistry.dispatchResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
