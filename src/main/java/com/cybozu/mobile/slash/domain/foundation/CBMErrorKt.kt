@file:JvmName("CBMErrorKt")

package com.cybozu.mobile.slash.domain.foundation

/**
 * Only the five CBMError subclasses count; any other Throwable, including a wrapped one, returns
 * false.
 */
fun Throwable.isCBMError(): Boolean {
    return when (this) {
        is CBMError.Failure -> true
        is CBMError.Log -> true
        is CBMError.Network -> true
        is CBMError.Domain -> true
        is CBMError.View -> true
        else -> false
    }
}
