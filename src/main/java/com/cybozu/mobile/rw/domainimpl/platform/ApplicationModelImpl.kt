/*
 * Exposes application facts to the domain layer through ApplicationModel. The build type comes
 * from the generated build configuration, and the short version is a fixed string.
 */
package com.cybozu.mobile.rw.domainimpl.platform

import com.cybozu.mobile.rw.BuildConfig
import com.cybozu.mobile.rwdomain.platform.ApplicationModel
import com.cybozu.mobile.rwdomain.platform.BuildType
import com.cybozu.mobile.rwdomain.platform.ExecType

class ApplicationModelImpl : ApplicationModel {
    override val identifier: String
        get() = TODO("not implemented")
    override val version: String
        get() = TODO("not implemented")
    override val buildType: BuildType
        get() = if (BuildConfig.BUILD_TYPE == "debug") BuildType.DEBUG else BuildType.RELEASE
    override val execType: ExecType
        get() = TODO("not implemented")
    override val startInDebugView: Boolean
        get() = TODO("not implemented")
    override val isDisabledDebugFunctions: Boolean
        get() = TODO("not implemented")

    override val shortVersion: String
        get() = "2.3"

}
