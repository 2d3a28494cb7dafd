// Stand-in for com.google.android.gms.common.internal.Preconditions.checkNotNull (play-services-basement).
package com.google.android.gms.common.internal;

public final class E_2 {
    public static Object g(Object value, String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
        return value;
    }
}
