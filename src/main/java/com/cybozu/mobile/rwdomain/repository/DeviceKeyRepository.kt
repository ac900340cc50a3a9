/*
 * Adds or deletes a device key, each call returning a Single of Unit.
 */
package com.cybozu.mobile.rwdomain.repository

import io.reactivex.Single

interface DeviceKeyRepository {
    fun add(deviceKey: String): Single<Unit>
    fun delete(deviceKey: String): Single<Unit>
}
