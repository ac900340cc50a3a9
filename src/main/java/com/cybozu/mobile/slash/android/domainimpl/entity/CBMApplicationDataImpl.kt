/*
 * Mutable holder for application data, defaulting to no push token, the TAKE_OVER_FROM_V1 data
 * version and an empty connection setting id; the secondary constructor copies all three
 * properties from any CBMApplicationData.
 */
package com.cybozu.mobile.slash.android.domainimpl.entity

import com.cybozu.mobile.slash.domain.entity.CBMApplicationData
import com.cybozu.mobile.slash.domain.foundation.Migrator

data class CBMApplicationDataImpl(
    override var currentPushToken: String? = null,
    override var dataVersion: Int = Migrator.Version.TAKE_OVER_FROM_V1.rawValue,
    override var connectionSettingId: String = ""
) : CBMApplicationData {

  constructor(original: CBMApplicationData) : this(
      currentPushToken = original.currentPushToken,
      dataVersion = original.dataVersion,
      connectionSettingId = original.connectionSettingId
  )
}
