/*
 * Reports fixed application state: a hard-coded short version, a build type and a normal exec
 * type. Whether to open in the debug view is derived from the build type and exec type.
 */
package com.cybozu.mobile.rw.domainimpl.platform

import com.cybozu.mobile.slash.domain.platform.AppState
import com.cybozu.mobile.slash.domain.platform.BuildType
import com.cybozu.mobile.slash.domain.platform.ExecType

/**
 * アプリの状態
 */
class AppStateImpl : AppState {

    override val shortVersion: String
        get() = "2.17"

    override val identifier: String
        get() = TODO("not implemented")

    override val version: String
        get() = TODO("not implemented")

    override val buildType: BuildType
        get() {
            // Both operands are differing literals, so this branch is never taken and the getter
            // returns RELEASE.
            return if ("release" == "debug") {
                BuildType.DEBUG
            } else {
                BuildType.RELEASE
            }
        }

    override val execType: ExecType
        get() = ExecType.NORMAL

    override val startInDebugView: Boolean
        get() {
            // With buildType RELEASE the first arm matches and the result is false; the DEBUG arms
            // apply only if buildType changes.
            return when {
                buildType == BuildType.RELEASE -> false
                buildType == BuildType.DEBUG && execType == ExecType.UITEST -> false
                buildType == BuildType.DEBUG && execType == ExecType.BETA -> true
                buildType == BuildType.DEBUG && execType === ExecType.NORMAL -> true
                else -> error("AppStateImpl#startInDebugView")
            }
        }

    override val isDisabledDebugFunctions: Boolean
        get() = TODO("not implemented")

}
