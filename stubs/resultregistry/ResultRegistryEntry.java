// Stand-in for androidx.activity.result.ActivityResultRegistry's private LifecycleContainer.
package resultregistry;

import androidx.lifecycle.Lifecycle;

import java.util.ArrayList;

public final class ResultRegistryEntry {
    public final Lifecycle lifecycle;
    /**
     * Unlike the library's container, nothing here attaches these observers to the lifecycle.
     */
    public final ArrayList observers = new ArrayList();

    public ResultRegistryEntry(Lifecycle lifecycle) {
        this.lifecycle = lifecycle;
    }
}
