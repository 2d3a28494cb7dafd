// Stand-in for Play Services' internal literal byte string, the base that zzdy bounds.
package com.google.android.gms.internal.auth

internal open class zzeb(@JvmField protected val zza: ByteArray) {
    open fun zza(i: Int): Byte = zza[i]

    protected open fun zzb(i: Int): Byte = zza[i]

    protected open fun zzc(): Int = 0

    open fun zzd(): Int = zza.size
}
