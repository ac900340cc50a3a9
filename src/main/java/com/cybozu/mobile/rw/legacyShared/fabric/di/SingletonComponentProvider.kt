package com.cybozu.mobile.rw.legacyShared.fabric.di

import android.content.Context

object SingletonComponentProvider {
    /**
     * Throws IllegalStateException until create has been called.
     */
    fun getInstance(): SingletonComponent = _instance ?: error("SingletonComponent is null")

    /**
     * Each call replaces the held instance without disposing the previous one.
     */
    fun create(applicationContext: Context): SingletonComponent {
        _instance = SingletonComponent(applicationContext)
        return getInstance()
    }

    /**
     * Disposes but keeps the reference, so getInstance() still returns the disposed component.
     */
    fun dispose() {
        _instance?.dispose()
    }

    private var _instance: SingletonComponent? = null
}
