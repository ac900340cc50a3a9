/*
 * Gives every debug setting a default of false or zero, so a loader may set only some fields.
 */
package com.cybozu.mobile.rw.data.debug.model

data class CheatConfigImpl(
    override var betaMode: Boolean = false,
    override var photoQuality: Float = 0F,
    override var videoQuality: Int = 0,
    override var touchVisualize: Boolean = false,
    override var showNotification: Boolean = false,
    override var webviewDebuggable: Boolean = false,
) : CheatConfig
