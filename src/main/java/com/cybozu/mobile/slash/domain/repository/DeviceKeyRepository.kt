/*
 * Server calls that add or remove a device key; each completes with Unit or an error.
 */
package com.cybozu.mobile.slash.domain.repository

import io.reactivex.rxjava3.core.Single

interface DeviceKeyRepository {
    fun add(deviceKey: String): Single<Unit>
    fun delete(deviceKey: String): Single<Unit>
    fun deleteNoRelogin(deviceKey: String): Single<Unit>
}
