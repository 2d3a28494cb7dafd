/*
 * Wraps a byte array as a fixed-length byte sequence whose length zzee.zzi checks against the
 * array size at construction, reading bytes with or without a bounds check.
 */
package com.google.android.gms.internal.auth

internal class zzdy(bytes: ByteArray, i: Int, length: Int) : zzeb(bytes) {
    private val zzc: Int

    init {
        zzee.zzi(0, length, bytes.size)
        this.zzc = length
    }

    override fun zza(i: Int): Byte {
        val length = this.zzc
        // ORing (length - (i + 1)) with i gives a negative result when i is negative or at least
        // length, so one test covers both bounds; with length 4, i = 4 gives -1.
        if (((length - (i + 1)) or i) >= 0) {
            return this.zza[i]
        }
        if (i < 0) {
            throw ArrayIndexOutOfBoundsException("Index < 0: $i")
        }
        throw ArrayIndexOutOfBoundsException("Index > length: $i, $length")
    }

    public override fun zzb(i: Int): Byte {
        return this.zza[i]
    }

    public override fun zzc(): Int {
        return 0
    }

    override fun zzd(): Int {
        return this.zzc
    }
}
