/*
 * Declares mutable debug settings that a repository loads and use cases read.
 */
package com.cybozu.mobile.rw.data.debug.model

interface CheatConfig {
    var betaMode: Boolean
    var photoQuality: Float
    var videoQuality: Int
    var touchVisualize: Boolean
    var showNotification: Boolean
    var webviewDebuggable: Boolean
}
