/*
 * Logs in with the stored connection setting's username and password, sharing one pending request
 * among overlapping callers.
 */
package com.cybozu.mobile.rwdomain.model.login

import com.cybozu.mobile.rwdomain.foundation.UserDataHolder
import com.cybozu.mobile.rwdomain.repository.AuthRepository
import com.cybozu.mobile.rwdomain.repository.SettingRepository

import io.reactivex.Observable

internal class LoginModelImpl(private val userDataHolder: UserDataHolder,
                              private val authRepository: AuthRepository,
                              private val settingRepository: SettingRepository): LoginModel {

    /**
     * Holds the pending shared login stream. It is reset to null on success or error, so the next
     * call starts a fresh request.
     */
    private var loginObservable: Observable<Unit>? = null

    override fun login(): Observable<Unit> {

        // Callers arriving while a login is pending get the same stream and do not send a second
        // request.
        if (this.loginObservable != null) {
            return this.loginObservable!!
        }
        val connectionSetting = userDataHolder.connectionSetting
        // The later share lets every subscriber use one upstream subscription.
        this.loginObservable = authRepository.login(connectionSetting.username, connectionSetting.password,null)
                .map {
                    this.loginObservable = null
                    Unit
                }
                .doOnError { this.loginObservable = null }
                .toObservable()
                .share()
        return this.loginObservable!!
    }
}
