// Stand-in for androidx.activity.result.ActivityResultLauncher as returned by ActivityResultRegistry.register.
package resultregistry;

import activityresult.ActivityResultRegistry;
import contracts.ResultRegistryImpl;

public final class ResultLauncher {
    public final ActivityResultRegistry registry;
    public final String key;
    public final ResultRegistryImpl contract;
    public final int kind;

    public ResultLauncher(ActivityResultRegistry registry, String key, ResultRegistryImpl contract, int kind) {
        this.registry = registry;
        this.key = key;
        this.contract = contract;
        this.kind = kind;
    }

    public void launch(Object input) {
        switch (kind) {
            case 0:
                registry.launch(key, contract, input);
                return;
            // Any kind other than 0 throws here, while the library's launcher has no kind and
            // always launches.
            default:
                throw new IllegalStateException("unknown launcher kind " + kind);
        }
    }
}
