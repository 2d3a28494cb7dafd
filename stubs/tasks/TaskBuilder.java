// Stand-in for com.google.android.gms.common.api.internal.TaskApiCall.Builder (play-services-base).
package tasks;

import features.Feature;
import remotecalls.RequestCallback;

public final class TaskBuilder {
    public RequestCallback remoteCall;
    public Feature[] features;
    public boolean autoResolveMissingFeatures;
    public int methodKey;

    public TaskBuilder build() {
        if (remoteCall == null) {
            throw new IllegalArgumentException("a task needs a remote call");
        }
        // Returns the builder itself, where the library builds a separate call object.
        return this;
    }
}
