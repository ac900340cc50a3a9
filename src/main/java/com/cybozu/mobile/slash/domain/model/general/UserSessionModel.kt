package com.cybozu.mobile.slash.domain.model.general

import com.cybozu.mobile.slash.domain.entity.NetworkCredential
import com.cybozu.mobile.slash.domain.entity.UserCredential
import io.reactivex.rxjava3.disposables.Disposable

/**
 * Read-only view of a session; mutation goes through UserSessionModelInternal.
 */
interface UserSessionModel : Disposable {
    /**
     * UUID of a session
     */
    val uuid: String

    val networkCredential: NetworkCredential

    val userCredential: UserCredential

    /**
     * __RequestToken< of a session
     */
    val requestToken: String?

    /**
     * Origin of diffuse destination.
     */
    val destinationOrigin: String

    /**
     * Hostname of diffuse destination.
     */
    val destinationHost: String

    /**
     * Replaces the user credential with an empty one, leaving the network credential untouched.
     */
    fun clearUserCredential()
}
