/*
 * Mutable debug settings: four on/off flags plus photo and video quality.
 */
package com.cybozu.mobile.rwdomain.entity

interface CheatConfig {
    var betaMode: Boolean
    var showNotification: Boolean
    var touchVisualize: Boolean
    var webviewDebuggable: Boolean

    var photoQuality: Float
    var videoQuality: Int
}
