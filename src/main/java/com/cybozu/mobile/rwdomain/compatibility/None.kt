/*
 * Single shared empty Optional that never holds a value.
 */
package com.cybozu.mobile.rwdomain.compatibility

/** Swift の .none 相当 */
object None: Optional<Nothing>() {
    /**
     * Reusing this one instance for any element type works because it holds nothing.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T: Any>of(): Optional<T> = this as Optional<T>
    override fun component1(): Nothing? = null
    override fun toNullable(): Nothing? = null
    override fun toString(): String = "None"
}
