/*
 * Contract for holders of resources that are released by calling dispose().
 */
package com.cybozu.mobile.rw.legacyShared.fabric.di

interface Component {
    fun dispose()
}
