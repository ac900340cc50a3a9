/*
 * Gives fixed answers about the running app: a release build, normal execution, and a short
 * version string written as a literal.
 */
package com.cybozu.mobile.rw.legacyShared.domainimpl.platform

import com.cybozu.mobile.slash.domain.platform.AppState
import com.cybozu.mobile.slash.domain.platform.BuildType
import com.cybozu.mobile.slash.domain.platform.ExecType

class AppStateImpl : AppState{
    override val identifier: String
        get() = TODO("not implemented")
    override val version: String
        get() = TODO("not implemented")
    /**
     * Constant, so any check on build type here takes the release path.
     */
    override val buildType: BuildType
        get() = BuildType.RELEASE
    override val execType: ExecType
        get() = ExecType.NORMAL
    override val isDisabledDebugFunctions: Boolean
        get() = TODO("not implemented")
    /**
     * A literal, not read from the installed package's version information.
     */
    override val shortVersion: String
        get() = "2.27"
}
