package com.google.android.gms.common.api.internal;

import android.util.Log;

public final class w_2 {
    public static void e(String tag, String message) {
        Log.d(tag, message);
    }
}
