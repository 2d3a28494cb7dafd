// Stand-in for androidx.activity.result.ActivityResultRegistry, whose bookkeeping members are private there.
package activityresult;

import android.content.Intent;

import androidx.activity.result.ActivityResultCallback;
import androidx.lifecycle.LifecycleObserver;

import contracts.ResultRegistryImpl;
import resultregistry.ResultRegistryEntry;

import java.util.HashMap;

public final class ActivityResultRegistry {
    public final HashMap keyToLifecycleContainers = new HashMap();
    public final HashMap<String, Integer> keyToRequestCode = new HashMap<>();
    public final HashMap<Integer, String> requestCodeToKey = new HashMap<>();
    public final HashMap<String, ResultRegistryImpl> launched = new HashMap<>();
    public final HashMap<String, ActivityResultCallback> callbacks = new HashMap<>();
    public final HashMap<String, Object> pendingResults = new HashMap<>();
    /**
     * This stub hands out request codes in order starting at 0x10000, whereas androidx picks a
     * random unused code at or above that value.
     */
    public int nextRequestCode = 0x10000;

    public void registerKey(String key) {
        if (!keyToRequestCode.containsKey(key)) {
            keyToRequestCode.put(key, nextRequestCode);
            requestCodeToKey.put(nextRequestCode++, key);
        }
    }

    public void register(String key, ActivityResultCallback callback) {
        callbacks.put(key, callback);
        if (pendingResults.containsKey(key)) {
            launched.remove(key);
            callback.onActivityResult(pendingResults.remove(key));
        }
    }

    public void unregister(String key) {
        requestCodeToKey.remove(keyToRequestCode.remove(key));
        launched.remove(key);
        callbacks.remove(key);
        pendingResults.remove(key);
        ResultRegistryEntry entry = (ResultRegistryEntry) keyToLifecycleContainers.remove(key);
        if (entry != null) {
            for (Object observer : entry.observers) {
                entry.lifecycle.removeObserver((LifecycleObserver) observer);
            }
            entry.observers.clear();
        }
    }

    public void launch(String key, ResultRegistryImpl contract, Object input) {
        if (!keyToRequestCode.containsKey(key)) {
            throw new IllegalStateException("launch of unregistered key " + key);
        }
        launched.put(key, contract);
        // This launch starts no activity: it parses the input through the contract at once and
        // dispatches the outcome, whereas androidx passes a launch to the registry's abstract
        // onLaunch.
        dispatch(key, contract.parseTask(input));
    }

    public boolean dispatchResult(int requestCode, int resultCode, Intent data) {
        String key = requestCodeToKey.get(requestCode);
        ResultRegistryImpl contract = key == null ? null : launched.get(key);
        if (contract == null) {
            return false;
        }
        dispatch(key, contract.parseResult(resultCode, data));
        return true;
    }

    public void dispatch(String key, Object result) {
        ActivityResultCallback callback = callbacks.get(key);
        if (callback == null) {
            pendingResults.put(key, result);
            return;
        }
        launched.remove(key);
        callback.onActivityResult(result);
    }
}
