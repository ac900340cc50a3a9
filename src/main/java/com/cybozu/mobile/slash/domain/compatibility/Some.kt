/*
 * Non-empty Optional holding a non-null value; of() returns it typed as the Optional base.
 */
package com.cybozu.mobile.slash.domain.compatibility

data class Some<out T: Any> constructor(val value: T) : Optional<T>() {
    companion object {
        @JvmStatic
        fun <T: Any>of(value: T): Optional<T> = Some(value)
    }


    override fun toNullable(): T = value

    override fun toString() = "Some($value)"
}
