/*
 * Logs out through an AuthService created from the relogin Retrofit instance. The call runs on the
 * IO scheduler and results arrive on the Android main thread.
 */
package com.cybozu.mobile.rw.domainimpl.repository

import com.cybozu.mobile.rw.api.slash.auth.AuthService
import com.cybozu.mobile.rwdomain.repository.SlashRepository

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlin.Unit

import retrofit2.Retrofit

class SlashRepositoryImpl (reloginRetrofit: Retrofit): SlashRepository {
    private val authService: AuthService = reloginRetrofit.create(AuthService::class.java)

    override fun logout(): Observable<Unit> {
        return authService.logout()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map {}
    }
}
