/*
 * Keeps one push token registered through DeviceKeyRepository and mirrors it in the saved
 * application data. The constructor subscribes to the platform token stream and loads the stored
 * token. preparePushNotification asks for permission and, when it is granted, asks for a token,
 * which later arrives on that stream. Each arriving token goes through registerWithSlash, which
 * deletes the old key, adds the new one and commits it. unregisterPushNotification deletes the
 * current key and commits null, and every subscription is held in disposeBag.
 */
package com.cybozu.mobile.rwdomain.model.pushnotification

import com.cybozu.mobile.rwdomain.compatibility.DisposableModel
import com.cybozu.mobile.rwdomain.compatibility.disposed
import com.cybozu.mobile.rwdomain.platform.PushAuthorization
import com.cybozu.mobile.rwdomain.platform.PushNotificationPlatformModel
import com.cybozu.mobile.rwdomain.repository.DeviceKeyRepository
import com.cybozu.mobile.rwdomain.repository.SettingRepository
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable

class PushNotificationConfigureModel constructor(
    private val deviceKeyRepository: DeviceKeyRepository,
    private val settingRepository: SettingRepository,
    private val pushNotificationPlatformModel: PushNotificationPlatformModel
) : DisposableModel {
    override val disposeBag = CompositeDisposable()
    /**
     * A null value means there is no key to delete before the next add.
     */
    private var currentPushToken: String? = null

    init {
        val disposable = pushNotificationPlatformModel.pushToken.subscribe {
            registerWithSlash(it)
        }
        disposable.disposed(disposeBag)

        currentPushToken = settingRepository.loadApplicationData().currentPushToken
    }

    fun preparePushNotification() {
        val disposable = pushNotificationPlatformModel.requestPushAuthorization().subscribe {
            if (it == PushAuthorization.GRANTED) {
                pushNotificationPlatformModel.requestPushToken()
            }
        }
        disposable.disposed(disposeBag)
    }

    private fun registerWithSlash(pushToken: String) {
        // Remove the previously registered token first; failures on either call are ignored.
        val deleteObservable = currentPushToken?.let {
            deviceKeyRepository.delete(it).onErrorReturn { }
        } ?: run {
            // With no stored token the chain starts from Unit at once, so only add runs.
            Single.just(Unit)
        }
        deleteObservable.flatMap {
            deviceKeyRepository.add(pushToken).onErrorReturn { }
        }.subscribe {
            // Errors were turned into Unit above, so the new token is committed even when add
            // failed.
            commit(pushToken)
        }.disposed(disposeBag)
    }

    private fun commit(newCurrentPushToken: String?) {
        currentPushToken = newCurrentPushToken
        val applicationData = settingRepository.loadApplicationData()
        applicationData.currentPushToken = newCurrentPushToken
        settingRepository.save(applicationData)
    }

    fun unregisterPushNotification() {
        pushNotificationPlatformModel.unregisterPushToken()
        // The delete is not awaited, and its errors go to the empty handler.
        currentPushToken?.let { deviceKeyRepository.delete(it).subscribe({ }, { }).disposed(disposeBag) }
        commit(null)
    }
}
