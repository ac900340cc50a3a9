package com.cybozu.mobile.rw.view.foundation

import androidx.fragment.app.Fragment

/**
 * Provide common logic and property to host fragments
 */
internal interface RWRootContent {

    /**
     * Provide type safe access to [RootActivity]
     */
    val Fragment.rootActivity: RootActivity?
        get() = activity as? RootActivity
}
