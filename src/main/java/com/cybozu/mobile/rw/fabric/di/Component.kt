/*
 * Common contract for dependency containers: each one releases what it holds through dispose.
 */
package com.cybozu.mobile.rw.fabric.di

/**
 * DIのComponent
 */
interface Component {
    fun dispose()
}
