/*
 * Registers and removes a device key on the server through KeyService, built from the Retrofit
 * instance passed in. Both calls run on the IO scheduler, deliver on the main thread and discard
 * the response body.
 */
package com.cybozu.mobile.rw.domainimpl.repository

import com.cybozu.mobile.rw.api.slash.mobile.key.KeyAddInputForm
import com.cybozu.mobile.rw.api.slash.mobile.key.KeyDeleteInputForm
import com.cybozu.mobile.rw.api.slash.mobile.key.KeyService
import com.cybozu.mobile.rwdomain.repository.DeviceKeyRepository
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import retrofit2.Retrofit

class DeviceKeyRepositoryImpl(reloginRetrofit: Retrofit) : DeviceKeyRepository {

    private val keyService = reloginRetrofit.create(KeyService::class.java)

    override fun add(deviceKey: String): Single<Unit> {
        // Registration sends the fixed app, service, OS and version values, while deletion sends
        // only the key and version.
        val keyAddInputForm = KeyAddInputForm(
                deviceKey,
                APP_NAME,
                SERVICE_NAME,
                OS,
                VERSION
        )
        return keyService.keyAdd(keyAddInputForm)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { }
    }

    override fun delete(deviceKey: String): Single<Unit> {
        val keyDeleteInputForm = KeyDeleteInputForm(deviceKey, VERSION)
        return keyService.keyDelete(keyDeleteInputForm)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { }
    }

    /**
     * These fixed request values are private, and the shown code never reassigns them.
     */
    companion object {
        private var VERSION = "1"
        private var APP_NAME = "kintone_mobile"
        private var OS = "Android_FCM"
        private var SERVICE_NAME = "kintone"
    }

}
