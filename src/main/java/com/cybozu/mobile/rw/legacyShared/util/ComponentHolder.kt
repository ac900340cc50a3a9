/*
 * Keeps one Component inside a ViewModel so it outlives the screen instance and is disposed when
 * the ViewModel is cleared. Callers pass a lambda or a Provider to initComponent, and only a call
 * that finds no component yet runs its factory. component reads null until then.
 */
package com.cybozu.mobile.rw.legacyShared.util

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel

import com.cybozu.mobile.rw.legacyShared.fabric.di.Component

/**
 * [Component] をキープするためのUIタイプに関係しない holder.
 * 画面回転するときなどでも [ViewModel] が残ります
 */
public class ComponentHolder<T : Component>(
    public val savedStateHandle: SavedStateHandle
) : ViewModel() {

    /**
     * Stays null until the first initComponent, and is not reset after onCleared disposes it.
     */
    private var _component: T? = null

    /**
     * キープされる [Component]。
     */
    public val component: T?
        get() = _component

    /**
     * [Component] を初期化するロジックを指定します。
     * 一度だけ呼ばれます。
     */
    public fun initComponent(provider: () -> T) {
        // The null check turns every later call into a no-op, so a second provider is never
        // invoked.
        if (_component == null) {
            _component = provider()
        }
    }

    /**
     * [Component] を初期化するロジックを指定します。
     * 一度だけ呼ばれます。
     */
    public fun initComponent(provider: Provider<T>) {
        if (_component == null) {
            _component = provider.initComponent()
        }
    }

    override fun onCleared() {
        super.onCleared()
        // If initComponent was never called, the ?. skips dispose.
        component?.dispose()
    }

    /**
     * [Component] を初期化するインタフェースです。
     */
    public interface Provider<T : Component> {
        /**
         * [Component] を生成します。
         */
        public fun initComponent(): T
    }
}
