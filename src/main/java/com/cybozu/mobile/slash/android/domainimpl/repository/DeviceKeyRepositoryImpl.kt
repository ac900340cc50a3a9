/*
 * Registers and removes a device key with the server through KeyService. Two services are built
 * from two Retrofit instances: add and delete use the one from reloginRetrofit, and
 * deleteNoRelogin uses the one from retrofit but otherwise matches delete. Each call runs on IO,
 * delivers on the main thread and maps the response to Unit, so callers see only success or
 * failure.
 */
package com.cybozu.mobile.slash.android.domainimpl.repository

import com.cybozu.mobile.slash.android.api.slash.mobile.key.KeyAddInputForm
import com.cybozu.mobile.slash.android.api.slash.mobile.key.KeyDeleteInputForm
import com.cybozu.mobile.slash.android.api.slash.mobile.key.KeyService
import com.cybozu.mobile.slash.domain.entity.SlashProvidedService
import com.cybozu.mobile.slash.domain.repository.DeviceKeyRepository
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import retrofit2.Retrofit

class DeviceKeyRepositoryImpl(
    reloginRetrofit: Retrofit,
    retrofit: Retrofit,
    private val slashProvidedService: SlashProvidedService
) : DeviceKeyRepository {
    private val reloginKeyService = reloginRetrofit.create(KeyService::class.java)
    private val keyService = retrofit.create(KeyService::class.java)

    override fun add(deviceKey: String): Single<Unit> {
        // Only registration sends appName and serviceName, taken from the SlashProvidedService
        // given at construction; delete forms carry just the key and VERSION.
        val prepared = KeyAddInputForm(
            deviceKey = deviceKey,
            appName = slashProvidedService.appName,
            serviceName = slashProvidedService.serviceName,
            os = OS,
            version = VERSION
        )
        // map { } discards the response body and emits Unit.
        return reloginKeyService.keyAdd(prepared)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { }
    }

    override fun delete(deviceKey: String): Single<Unit> {
        val prepared = KeyDeleteInputForm(
            deviceKey = deviceKey,
            version = VERSION
        )
        return reloginKeyService.keyDelete(prepared)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { }
    }

    override fun deleteNoRelogin(deviceKey: String): Single<Unit> {
        val prepared = KeyDeleteInputForm(
            deviceKey = deviceKey,
            version = VERSION
        )
        // The only difference from delete is the Retrofit instance that built keyService; any
        // difference in behaviour comes from how that instance is configured.
        return keyService.keyDelete(prepared)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { }
    }

    companion object {
        /**
         * Sent as the os field on every key add, marking the key as an FCM Android
         * device.
         */
        private const val OS = "Android_FCM"
        /**
         * Sent as the version field on add and on both deletes, so all three requests agree.
         */
        private const val VERSION = "1"
    }
}
