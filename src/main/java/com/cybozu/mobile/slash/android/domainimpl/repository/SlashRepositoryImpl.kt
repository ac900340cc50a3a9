/*
 * Runs the auth service's logout on the IO scheduler, delivers on the main thread, and maps any
 * response to Unit, so callers see only completion or error.
 */
package com.cybozu.mobile.slash.android.domainimpl.repository

import com.cybozu.mobile.slash.android.api.slash.auth.AuthService
import com.cybozu.mobile.slash.domain.repository.SlashRepository
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import retrofit2.Retrofit

class SlashRepositoryImpl constructor(
    retrofit: Retrofit
): SlashRepository {

    private val authService: AuthService = retrofit.create(AuthService::class.java)

    override fun logout(): Observable<Unit> {
        return authService.logout()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { }
    }

}
