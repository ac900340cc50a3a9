package com.cybozu.mobile.slash.domain.compatibility

/**
 * Marks a returned value as intentionally discarded.
 */
fun Any?.discard() = Unit
