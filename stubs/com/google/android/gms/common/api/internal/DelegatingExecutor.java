// Stand-in for the Play Services executor wrapper that EghlSdk.get() hands out: runs work on the given executor.
package com.google.android.gms.common.api.internal;

import java.util.concurrent.Executor;

public final class DelegatingExecutor implements Executor {
    public final Executor executor;
    public final int kind;

    public DelegatingExecutor(Executor executor, int kind) {
        this.executor = executor;
        this.kind = kind;
    }

    @Override
    public void execute(Runnable command) {
        switch (kind) {
            case 2:
                executor.execute(command);
                return;
            default:
                throw new IllegalStateException("Unknown executor kind " + kind);
        }
    }
}
