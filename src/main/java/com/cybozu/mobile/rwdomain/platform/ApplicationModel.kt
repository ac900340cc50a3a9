/*
 * Exposes read-only app identity, versions, build type and run mode, and reports whether debug
 * functions are disabled.
 */
package com.cybozu.mobile.rwdomain.platform

interface ApplicationModel {
    val startInDebugView: Boolean
    val identifier: String
    val shortVersion: String
    val version: String
    val buildType: BuildType
    val execType: ExecType

    /**
     * @return true: デバッグ機能が無効の場合, false: デバッグ機能が有効の場合
     */
    fun isDisabledDebugFunctions(): Boolean
}
