// Stand-in for Firebase Auth's internal string helper that passes an error message on.
package com.google.android.gms.internal.firebase_auth_api;

public final class zzac {
    private zzac() { }

    public static String zzb(String message) {
        return message;
    }
}
