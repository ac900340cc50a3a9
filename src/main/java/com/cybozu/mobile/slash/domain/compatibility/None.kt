/*
 * The single empty Optional; covariance lets it stand in for an Optional of any type.
 */
package com.cybozu.mobile.slash.domain.compatibility

internal object None : Optional<Nothing>() {
    override fun component1(): Nothing? = null
    override fun toNullable(): Nothing? = null
    fun <T> of(): Optional<T> = None
    override fun toString(): String = "None"
}
