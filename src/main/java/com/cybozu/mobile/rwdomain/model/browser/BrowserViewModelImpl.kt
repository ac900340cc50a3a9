/*
 * Adapts several domain models into the streams and actions a browser screen uses. URLs from the
 * browser model, push notifications, app links and goToPortal are merged into loadRequested. Each
 * URL goes through startRequest, so only those the browser model says to load reach the
 * subscriber. Login events from the credential, password-reset and two-factor models become pushes
 * of the matching injected view model onto queues exposed as observables. The init subscriptions
 * are collected in disposeBag, so disposing it stops that forwarding.
 */
package com.cybozu.mobile.rwdomain.model.browser

import com.cybozu.mobile.rwdomain.foundation.Navigator
import com.cybozu.mobile.rwdomain.model.applinks.AppLinksModel
import com.cybozu.mobile.rwdomain.model.pushnotification.PushNotificationModel
import com.cybozu.mobile.slash.domain.compatibility.CBMQueue
import com.cybozu.mobile.slash.domain.compatibility.CBMURL
import com.cybozu.mobile.slash.domain.compatibility.DisposableModel
import com.cybozu.mobile.slash.domain.compatibility.disposed
import com.cybozu.mobile.slash.domain.model.login.ModifyUsernamePasswordModel
import com.cybozu.mobile.slash.domain.model.login.ModifyUsernamePasswordViewModel
import com.cybozu.mobile.slash.domain.model.login.ResetPasswordModel
import com.cybozu.mobile.slash.domain.model.login.ResetPasswordViewModel
import com.cybozu.mobile.slash.domain.model.login.TwoFactorAuthDialogViewModel
import com.cybozu.mobile.slash.domain.model.login.TwoFactorAuthModel
import com.cybozu.mobile.slash.domain.model.pushnotification.PushNotificationConfigureModel

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.subscribeBy
import io.reactivex.rxjava3.subjects.PublishSubject

class BrowserViewModelImpl(
    private val browserModel: BrowserModel,
    private val navigator: Navigator,
    private val pushNotificationConfigureModel: PushNotificationConfigureModel,
    pushNotificationModel: PushNotificationModel,
    modifyUsernamePasswordViewModel: ModifyUsernamePasswordViewModel,
    modifyUsernamePasswordModel: ModifyUsernamePasswordModel,
    resetPasswordViewModel: ResetPasswordViewModel,
    resetPasswordModel: ResetPasswordModel,
    twoFactorAuthDialogViewModel: TwoFactorAuthDialogViewModel,
    twoFactorAuthModel: TwoFactorAuthModel,
    appLinksModel: AppLinksModel
) : BrowserViewModel, DisposableModel {

    /**
     * Feeds goToPortal into loadRequested; as a PublishSubject it drops emissions made while
     * loadRequested has no subscriber.
     */
    private val portalUrlSubject: PublishSubject<CBMURL> = PublishSubject.create()

    /**
     * Resolved once at construction; if navigator returns null here, goToPortal does nothing for
     * the life of this object.
     */
    private val portalUrl: CBMURL? = navigator.url("/k/m/")

    /**
     * Each event stream is backed by a private queue that only the init subscriptions push to, and
     * is exposed to the screen through asObservable.
     */
    private val urlAtAutoLoginFailureQueue: CBMQueue<CBMURL> = CBMQueue()
    override val urlAtAutoLoginFailure = urlAtAutoLoginFailureQueue.asObservable()

    private val userCredentialUpdateRequestedQueue: CBMQueue<ModifyUsernamePasswordViewModel> = CBMQueue()
    override val userCredentialUpdateRequested = userCredentialUpdateRequestedQueue.asObservable()

    private val passwordResetRequestedQueue: CBMQueue<ResetPasswordViewModel> = CBMQueue()
    override val passwordResetRequested = passwordResetRequestedQueue.asObservable()

    private val twoFactorAuthRequestedQueue: CBMQueue<TwoFactorAuthDialogViewModel> = CBMQueue()
    override val twoFactorAuthRequested = twoFactorAuthRequestedQueue.asObservable()

    /**
     * Stays true until the first startRequest call.
     */
    override var logoutButtonVisible: Boolean = true

    override fun startRequest(url: CBMURL): BrowserModel.StartRequestResult {
        // Example: a URL that navigator reports as a settings path gives !true && … = false,
        // hiding the button; a URL matching neither path gives true && true = true.
        logoutButtonVisible = !navigator.isSlashSettingsPath(url) && !navigator.isSlashUsersPath(url)
        return browserModel.startRequest(url)
    }

    override fun preparePushNotification() {
        pushNotificationConfigureModel.preparePushNotification()
    }

    override fun goToPortal() {
        // Routed through the subject rather than loaded directly, so the portal URL passes the
        // same startRequest filter as every other source.
        portalUrl?.let { portalUrlSubject.onNext(it) }
    }

    /**
     * Declared before init, whose subscriptions are added to it; property initializers and init
     * blocks run in declaration order.
     */
    override val disposeBag: CompositeDisposable = CompositeDisposable()

    /**
     * Cold: each subscriber gets its own subscription to the four sources, so startRequest runs
     * once per subscriber for every URL.
     */
    override val loadRequested: Observable<CBMURL> =
        Observable.merge(
            browserModel.loadRequested,
            pushNotificationModel.receivedUrl,
            appLinksModel.receivedUrl,
            portalUrlSubject
        ).filter {
            // Only SHOULD_LOAD_BROWSER passes. Any other result drops the URL here and leaves it
            // to whatever startRequest did with it. startRequest also sets logoutButtonVisible
            // for the URL.
            when (startRequest(it)) {
                BrowserModel.StartRequestResult.SHOULD_LOAD_BROWSER -> true
                else -> false
            }
        }

    /**
     * Hands out the browser model's own observer, so values sent to it go straight to the browser
     * model.
     */
    override val onForceLogout = browserModel.onForceLogout

    init {
        // Forwards the failing URL unchanged.
        browserModel.urlAtAutoLoginFailure
            .subscribeBy(onNext = {
                urlAtAutoLoginFailureQueue.push(it)
            })
            .disposed(disposeBag)

        // The event's value is ignored; every request pushes the same view model instance injected
        // at construction.
        modifyUsernamePasswordModel.updateRequested
            .subscribeBy(onNext = {
                userCredentialUpdateRequestedQueue.push(modifyUsernamePasswordViewModel)
            })
            .disposed(disposeBag)

        // As above, each reset request reuses the single injected view model.
        resetPasswordModel.passwordResetRequested
            .subscribeBy(onNext = {
                passwordResetRequestedQueue.push(resetPasswordViewModel)
            })
            .disposed(disposeBag)

        // Same pattern for two-factor prompts: one shared dialog view model per request.
        twoFactorAuthModel.twoFactorAuthRequested
            .subscribeBy(onNext = {
                twoFactorAuthRequestedQueue.push(twoFactorAuthDialogViewModel)
            })
            .disposed(disposeBag)
    }
}
