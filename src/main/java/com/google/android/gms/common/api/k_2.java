package com.google.android.gms.common.api;

import android.content.Context;

import core.HttpQueue;

public final class k_2 {
    public static HttpQueue queue;

    public static synchronized HttpQueue t(Context context) {
        if (queue == null) {
            queue = new HttpQueue();
        }
        return queue;
    }
}
