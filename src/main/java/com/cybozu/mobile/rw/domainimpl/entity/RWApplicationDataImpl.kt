/*
 * Mutable implementation of RWApplicationData whose properties can be reassigned; every
 * constructor parameter has a default, so a no-argument instance can be built.
 */
package com.cybozu.mobile.rw.domainimpl.entity

import com.cybozu.mobile.rwdomain.entity.RWApplicationData

data class RWApplicationDataImpl(
    override var currentPushToken: String? = null,
    override var dataVersion: Int = 0,
    override var connectionSettingId: String = ""
) : RWApplicationData {

    /**
     * Builds a separate instance from any RWApplicationData, so later reassignments on either
     * object leave the other unchanged.
     */
    constructor(original: RWApplicationData) : this(
        original.currentPushToken,
        original.dataVersion,
        original.connectionSettingId
    )
}
