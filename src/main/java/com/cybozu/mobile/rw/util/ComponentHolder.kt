/*
 * Keeps one Component in a ViewModel so it survives configuration changes: the first initComponent
 * call creates it, later calls are ignored, and onCleared disposes it.
 */
package com.cybozu.mobile.rw.util

import androidx.lifecycle.ViewModel
import com.cybozu.mobile.rw.fabric.di.Component

/**
 * [Component] のライフサイクルを管理するデータホルダー。
 * [Activity]やFragmentの状態変更に影響されない.
 */

class ComponentHolder<T : Component> : ViewModel() {

    interface Provider<T : Component> {

        fun initComponent(): T
    }

    private var _component: T? = null

    val component: T?
        get() = _component

    fun initComponent(provider: () -> T) {

        // Only the first provider runs; the component is never replaced.
        if (_component == null)
            _component = provider()
    }

    fun initComponent(provider: Provider<T>) {

        if (_component == null)
            _component = provider.initComponent()
    }

    override fun onCleared() {
        super.onCleared()
        component?.dispose()
    }
}
