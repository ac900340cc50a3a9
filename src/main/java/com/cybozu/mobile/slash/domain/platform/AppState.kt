/*
 * Read-only facts about the running app: identity, versions, build and launch type.
 */
package com.cybozu.mobile.slash.domain.platform

interface AppState {
    val identifier: String
    val version: String
    val shortVersion: String
    val buildType: BuildType
    val execType: ExecType
    val isDisabledDebugFunctions: Boolean
}
