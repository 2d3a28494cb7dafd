// Stand-in for play-services-base's TaskApiCall.builder() factory.
package com.google.android.gms.common.api.internal;

import tasks.TaskBuilder;

public final class TaskApiCall {
    public static TaskBuilder builder() {
        return new TaskBuilder();
    }
}
