// Stand-in for Play Services' internal byte-string range check.
package com.google.android.gms.internal.auth

internal object zzee {
    @JvmStatic
    fun zzi(start: Int, end: Int, size: Int): Int {
        val length = end - start
        if ((start or end or length or (size - end)) >= 0) {
            return length
        }
        if (start < 0) {
            throw IndexOutOfBoundsException("Beginning index: $start < 0")
        }
        if (end < start) {
            throw IndexOutOfBoundsException("Beginning index larger than ending index: $start, $end")
        }
        throw IndexOutOfBoundsException("End index: $end >= $size")
    }
}
