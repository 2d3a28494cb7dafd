// Stand-in for Play Services' internal sorted map that owns zzgo entries; only its
// immutability is kept.
package com.google.android.gms.internal.auth

internal class zzgu {
    @JvmField
    var immutable = false

    fun zza() {
        immutable = true
    }

    companion object {
        @JvmStatic
        fun zzi(map: zzgu) {
            if (map.immutable) {
                throw UnsupportedOperationException()
            }
        }
    }
}
