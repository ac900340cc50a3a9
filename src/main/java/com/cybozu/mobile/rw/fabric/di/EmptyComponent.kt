/*
 * A component that holds nothing, so its dispose does nothing.
 */
package com.cybozu.mobile.rw.fabric.di

class EmptyComponent : Component {
    override fun dispose() {}
}
