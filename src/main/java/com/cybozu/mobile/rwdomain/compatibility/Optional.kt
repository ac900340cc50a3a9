package com.cybozu.mobile.rwdomain.compatibility

/**
 * Sealed, so None and Some are the only cases a when needs to cover.
 */
sealed class Optional<out T>
{
    /**
     * 保持している値。None の場合は null
     */
    abstract operator fun component1(): T?

    /**
     * component1() 相当
     */
    abstract fun toNullable(): T?
}

/** 引数が null だった場合 None が返る */
fun <T: Any> T?.toOptional(): Optional<T>
        = when (this) {
                // None is returned for null, Some for any other value.
                null -> None
                else -> Some(this)
            }
