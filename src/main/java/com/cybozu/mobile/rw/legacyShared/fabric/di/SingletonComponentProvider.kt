package com.cybozu.mobile.rw.legacyShared.fabric.di

import android.content.Context

object SingletonComponentProvider {
    /**
     * Throws IllegalStateException until create has been called.
     */
    val instance: SingletonComponent
        get() = _instance ?: error("SingletonComponent is null")

    /**
     * Each call replaces the held instance without disposing the previous one.
     */
    fun create(applicationContext: Context): SingletonComponent {
        _instance = SingletonComponent(applicationContext)
        return instance
    }

    /**
     * Disposes but keeps the reference, so instance still returns the disposed component.
     */
    fun dispose() {
        _instance?.dispose()
    }

    private var _instance: SingletonComponent? = null
}
