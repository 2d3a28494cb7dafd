/*
 * Lazily creates one shared HttpQueue; getQueue is synchronized so concurrent first callers still
 * get the same instance.
 */
package com.google.android.gms.common.api;

import android.content.Context;

import core.HttpQueue;

public final class RequestQueueHolder {
    public static HttpQueue queue;

    public static synchronized HttpQueue getQueue(Context context) {
        if (queue == null) {
            queue = new HttpQueue();
        }
        return queue;
    }
}
