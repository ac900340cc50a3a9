/*
 * Tells debug builds from release builds, as reported by ApplicationModel.buildType.
 */
package com.cybozu.mobile.rwdomain.platform

enum class BuildType {
    DEBUG,
    RELEASE,
}
