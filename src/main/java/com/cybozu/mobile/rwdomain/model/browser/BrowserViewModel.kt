/*
 * Declares what a browser screen binds to: streams that deliver URLs to load and login dialog view
 * models to show, an observer for forced-logout signals, a writable logout-button flag, and three
 * actions the screen can invoke.
 */
package com.cybozu.mobile.rwdomain.model.browser

import com.cybozu.mobile.slash.domain.compatibility.CBMURL
import com.cybozu.mobile.slash.domain.model.login.ModifyUsernamePasswordViewModel
import com.cybozu.mobile.slash.domain.model.login.ResetPasswordViewModel
import com.cybozu.mobile.slash.domain.model.login.TwoFactorAuthDialogViewModel

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Observer

interface BrowserViewModel {
    val urlAtAutoLoginFailure: Observable<CBMURL>
    val loadRequested: Observable<CBMURL>
    val onForceLogout: Observer<Unit>
    val userCredentialUpdateRequested: Observable<ModifyUsernamePasswordViewModel>
    val passwordResetRequested: Observable<ResetPasswordViewModel>
    val twoFactorAuthRequested: Observable<TwoFactorAuthDialogViewModel>
    /**
     * Recomputed for each URL passed to startRequest, so read it after that call.
     */
    var logoutButtonVisible: Boolean

    fun startRequest(url: CBMURL): BrowserModel.StartRequestResult
    fun preparePushNotification()
    fun goToPortal()
}
