/*
 * Wraps a possibly absent value; toOptional turns null into None and anything else into Some.
 */
package com.cybozu.mobile.slash.domain.compatibility

sealed class Optional<out T> {
    abstract operator fun component1(): T?
    abstract fun toNullable(): T?
}

fun <T: Any> T?.toOptional(): Optional<T> {
    return if (this == null) { None.of() } else { Some(this) }
}
