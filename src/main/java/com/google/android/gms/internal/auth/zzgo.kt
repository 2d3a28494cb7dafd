/*
 * Map entry holding a comparable key and a mutable value; entries sort by key, equal any Map.Entry
 * with equal key and value, and call zzgu.zzi on their owner before a value change.
 */
package com.google.android.gms.internal.auth

internal class zzgo : MutableMap.MutableEntry<Any?, Any?>, Comparable<Any?> {
    @JvmField
    internal val zza: zzgu
    private val zzb: Comparable<Any?>?
    private var zzc: Any?

    constructor(owner: zzgu, comparable: Comparable<Any?>?, obj: Any?) {
        this.zza = owner
        this.zzb = comparable
        this.zzc = obj
    }

    fun zza(): Comparable<Any?>? {
        return this.zzb
    }

    override fun compareTo(other: Any?): Int {
        // A null key on this entry throws NullPointerException, and an argument that is not a zzgo
        // throws ClassCastException.
        return this.zzb!!.compareTo((other as zzgo).zzb)
    }

    override fun equals(other: Any?): Boolean {
        if (other === this) {
            return true
        }
        if (other !is Map.Entry<*, *>) {
            return false
        }
        val entry = other
        return zzb(this.zzb, entry.key) && zzb(this.zzc, entry.value)
    }

    override val key: Any?
        get() = this.zzb

    override val value: Any?
        get() = this.zzc

    /**
     * XOR of the key and value hashes, with null counted as 0, so an entry hashes like any equal
     * Map.Entry from another map.
     */
    override fun hashCode(): Int {
        val comparable = this.zzb
        val hashCode = if (comparable == null) 0 else comparable.hashCode()
        val obj = this.zzc
        return hashCode xor (if (obj != null) obj.hashCode() else 0)
    }

    override fun setValue(newValue: Any?): Any? {
        // The owner hook runs before the write, so if it throws the stored value stays unchanged.
        zzgu.zzi(this.zza)
        val previous = this.zzc
        this.zzc = newValue
        return previous
    }

    override fun toString(): String {
        return "${this.zzb}=${this.zzc}"
    }

    companion object {
        /**
         * Null-safe equality: two nulls match, and null never matches a non-null value.
         */
        private fun zzb(left: Any?, right: Any?): Boolean {
            return if (left == null) right == null else left.equals(right)
        }
    }
}
