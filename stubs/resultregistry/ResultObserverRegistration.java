// Stand-in for the lifecycle observer androidx.activity.result.ActivityResultRegistry.register adds for a key.
package resultregistry;

import androidx.activity.result.ActivityResultCallback;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import activityresult.ActivityResultRegistry;
import contracts.ResultRegistryImpl;

public final class ResultObserverRegistration implements LifecycleEventObserver {
    public final ActivityResultRegistry registry;
    public final String key;
    public final ActivityResultCallback callback;
    public final ResultRegistryImpl contract;

    public ResultObserverRegistration(ActivityResultRegistry registry, String key, ActivityResultCallback callback, ResultRegistryImpl contract) {
        this.registry = registry;
        this.key = key;
        this.callback = callback;
        this.contract = contract;
    }

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        switch (event) {
            case ON_START:
                // Only the callback is registered here, without the contract. The library's
                // observer registers both, so the contract can parse results still pending at
                // start.
                registry.register(key, callback);
                return;
            case ON_STOP:
                registry.callbacks.remove(key);
                return;
            case ON_DESTROY:
                registry.unregister(key);
                return;
            default:
        }
    }
}
