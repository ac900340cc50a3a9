/*
 * Keeps the server-side device key in step with the platform push token. Each token from the
 * platform replaces the previously registered key on the server and is then saved in application
 * data. Unregistering drops the token and clears what is stored. A field mirrors the saved token
 * so each replacement knows which key to delete first, and commit writes the field and the saved
 * data together.
 */
package com.cybozu.mobile.slash.domain.model.pushnotification

import com.cybozu.mobile.slash.domain.compatibility.DisposableModel
import com.cybozu.mobile.slash.domain.compatibility.disposed
import com.cybozu.mobile.slash.domain.entity.CBMApplicationData
import com.cybozu.mobile.slash.domain.platform.PushAuthorization
import com.cybozu.mobile.slash.domain.platform.PushNotificationPlatformModel
import com.cybozu.mobile.slash.domain.repository.DeviceKeyRepository
import com.cybozu.mobile.slash.domain.repository.SettingRepository
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.CompositeDisposable

class PushNotificationConfigureModel(
        private val deviceKeyRepository: DeviceKeyRepository,
        private val settingRepository: SettingRepository,
        private val pushNotificationPlatformModel: PushNotificationPlatformModel,
) : DisposableModel {
    /**
     * Holds every subscription made here, including the token stream from init; disposing it stops
     * all later token handling.
     */
    override val disposeBag = CompositeDisposable()

    /**
     * Last committed token, mirrored from application data; null means no device key is recorded
     * as registered.
     */
    private var currentPushToken: String? = null

    init {
        // Each emitted token starts a delete-add-save cycle in registerWithSlash.
        pushNotificationPlatformModel.pushToken.subscribe {
            registerWithSlash(it)
        }.disposed(disposeBag)

        // Loads the token saved by an earlier commit, so the next new token first deletes that key
        // on the server.
        currentPushToken = settingRepository.loadApplicationData().currentPushToken
    }

    fun preparePushNotification() {
        // requestPushToken returns nothing, so a granted token reaches this class only through the
        // pushToken stream subscribed in init; REFUSED does nothing.
        pushNotificationPlatformModel
            .requestPushAuthorization()
            .subscribe {
                when (it) {
                    PushAuthorization.GRANTED -> pushNotificationPlatformModel.requestPushToken()
                    PushAuthorization.REFUSED -> return@subscribe
                }
            }
            .disposed(disposeBag)
    }

    private fun registerWithSlash(pushToken: String) {
        // A local copy lets the mutable field smart-cast to non-null in the branch below.
        val currentPushToken = currentPushToken

        // Delete errors become Unit so an old key never blocks adding the new one; with no old
        // token the chain starts from an immediate Unit.
        val disconnect = if (currentPushToken != null) {
            deviceKeyRepository.delete(currentPushToken).onErrorReturnItem(Unit)
        } else {
            Single.just(Unit)
        }

        // Add runs only after delete finishes and its errors also become Unit, so commit always
        // follows. Example: stored A, new B gives delete(A), add(B), commit(B).
        disconnect
                .flatMap {
                    deviceKeyRepository.add(pushToken).onErrorReturnItem(Unit)
                }.subscribe {
                    commit(pushToken)
                }
                .disposed(disposeBag)
    }

    /**
     * Sets the field and the saved application data to the same token in one call.
     */
    private fun commit(newCurrentPushToken: String?) {
        currentPushToken = newCurrentPushToken

        val data = settingRepository.loadApplicationData()
        data.currentPushToken = newCurrentPushToken
        settingRepository.save(data)
    }

    /**
     * The current token is captured for deleteNoRelogin before commit(null) clears it; with no
     * token, a plain Unit observable is returned instead.
     */
    fun unregisterPushNotification(): Observable<Unit> {
        pushNotificationPlatformModel.unregisterPushToken()

        val failIgnoredObservable = Observable.just(Unit)
        val sendUnregisterRequestObservable = currentPushToken?.let { currentPushToken ->
            deviceKeyRepository.deleteNoRelogin(currentPushToken).toObservable()
        } ?: failIgnoredObservable

        commit(null)

        return sendUnregisterRequestObservable
    }

    override fun dispose() {
        disposeBag.dispose()
    }
}
