/*
 * Holds the process-wide UserSingletonComponentManager. create must run first and replaces any
 * earlier manager with a new, empty one, and getInstance throws IllegalStateException until then.
 */
package com.cybozu.mobile.rw.legacyShared.fabric.di

import android.content.pm.PackageManager

import androidx.annotation.MainThread
import androidx.annotation.UiThread

@UiThread
object UserSingletonComponentManagerProvider {
    private var instance: UserSingletonComponentManager? = null

    @MainThread
    fun create(
        singleton: SingletonComponent,
        packageManager: PackageManager
    ): UserSingletonComponentManager {
        instance = UserSingletonComponentManager(
            singleton = singleton,
            packageManager = packageManager,
        )
        return getInstance()
    }

    @MainThread
    fun getInstance(): UserSingletonComponentManager {
        // The copy to a local lets the null check smart-cast the mutable property.
        val instance = this.instance
        if (instance === null) {
            throw IllegalStateException("UserSingletonComponentManager is null")
        }
        return instance
    }
}
