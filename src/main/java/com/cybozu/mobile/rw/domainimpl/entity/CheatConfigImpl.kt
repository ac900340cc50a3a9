/*
 * Mutable holder of debug-style settings with zero or false defaults; as a data class, its
 * equality and copies follow the current property values.
 */
package com.cybozu.mobile.rw.domainimpl.entity

import com.cybozu.mobile.rwdomain.entity.CheatConfig

data class CheatConfigImpl(
    override var betaMode: Boolean = false,
    override var photoQuality: Float = 0f,
    override var videoQuality: Int = 0,
    override var touchVisualize: Boolean = false,
    override var showNotification: Boolean = false,
    override var webviewDebuggable: Boolean = false
) : CheatConfig
