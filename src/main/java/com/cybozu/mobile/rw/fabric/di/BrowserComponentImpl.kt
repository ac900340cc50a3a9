/*
 * Builds the object graph behind the browser screen in one pass in init. Per-screen models are
 * made from shared parts of the user singleton and the app singleton, then wired into the browser
 * and basic-auth view models. Init retains the user singleton, and dispose releases it. Dispose
 * first tears down the disposables that init registered in one CompositeDisposable, then releases.
 */
package com.cybozu.mobile.rw.fabric.di

import com.cybozu.mobile.rw.legacyShared.fabric.di.UserSingletonComponent
import com.cybozu.mobile.rw.repository.NotificationRepositoryImpl
import com.cybozu.mobile.rwdomain.model.applinks.AppLinksModel
import com.cybozu.mobile.rwdomain.model.browser.BrowserModel
import com.cybozu.mobile.rwdomain.model.browser.BrowserViewModel
import com.cybozu.mobile.rwdomain.model.browser.BrowserViewModelImpl
import com.cybozu.mobile.rwdomain.model.pushnotification.PushNotificationModel
import com.cybozu.mobile.slash.domain.model.login.BasicAuthViewModel
import com.cybozu.mobile.slash.domain.model.login.ModifyUsernamePasswordViewModel
import com.cybozu.mobile.slash.domain.model.login.ResetPasswordViewModel
import com.cybozu.mobile.slash.domain.model.login.TwoFactorAuthDialogViewModel
import com.cybozu.mobile.slash.domain.model.login.UpdateBasicCredentialModel

import io.reactivex.rxjava3.disposables.CompositeDisposable

internal class BrowserComponentImpl(override val userSingleton: UserSingletonComponent) : BrowserComponent {
    /**
     * Holds the disposables registered at the end of init; disposing it disposes them together,
     * and anything added later would be disposed at once.
     */
    private val disposeBag = CompositeDisposable()

    /**
     * Both view models are assigned exactly once in init, as Kotlin requires for a val with no
     * initializer.
     */
    override val browserViewModel: BrowserViewModel
    override val basicAuthViewModel: BasicAuthViewModel

    init {
        val singleton = userSingleton.singletonComponent
        // Retained before anything is built and balanced by release in dispose, which runs after
        // the bag is disposed.
        userSingleton.retain()

        // The notification repository is built fresh here on the user singleton's relogin Retrofit
        // client, so each browser component gets its own instance.
        val pushNotificationModel = PushNotificationModel(
            singleton.pushNotificationPlatformModel,
            NotificationRepositoryImpl(userSingleton.reloginRetrofit),
            userSingleton.navigator,
            userSingleton.singletonComponent.builder
        )

        // One instance is passed to both BrowserModel and BasicAuthViewModel below, so both update
        // credentials through the same object.
        val updateBasicCredentialModel = UpdateBasicCredentialModel(
            userSingleton.userSessionModel,
            userSingleton.saveCredentialModel,
        )

        val browserModel = BrowserModel(
            singleton.urlRouter,
            userSingleton.navigator,
            userSingleton.loginModel,
            singleton.errorModel,
            userSingleton.logoutModel,
            singleton.pingModel,
            userSingleton.cookieSynchronizer,
            singleton.builder,
            userSessionModel = userSingleton.userSessionModel,
            updateBasicCredentialModel = updateBasicCredentialModel
        )

        val modifyUsernamePasswordViewModel = ModifyUsernamePasswordViewModel(
            userSingleton.modifyUsernamePasswordModel
        )

        val resetPasswordViewModel = ResetPasswordViewModel(
            userSingleton.resetPasswordModel
        )

        val twoFactorAuthDialogViewModel =
            TwoFactorAuthDialogViewModel(userSingleton.twoFactorAuthModel)

        val appLinksModel = AppLinksModel(userSingleton.singletonComponent.appLinksPlatformModel, userSingleton.navigator)

        // The browser view model receives each per-screen view model together with the
        // user-singleton model behind it, for example resetPasswordViewModel alongside
        // resetPasswordModel.
        browserViewModel =
            BrowserViewModelImpl(
                browserModel,
                userSingleton.navigator,
                userSingleton.pushNotificationConfigureModel,
                pushNotificationModel,
                modifyUsernamePasswordViewModel,
                userSingleton.modifyUsernamePasswordModel,
                resetPasswordViewModel,
                userSingleton.resetPasswordModel,
                twoFactorAuthDialogViewModel = twoFactorAuthDialogViewModel,
                twoFactorAuthModel = userSingleton.twoFactorAuthModel,
                appLinksModel = appLinksModel
            )

        // Shares singleton.pingModel and the updateBasicCredentialModel built above with the
        // browser side.
        basicAuthViewModel =
            BasicAuthViewModel(singleton.pingModel, userSessionModel = userSingleton.userSessionModel, updateBasicCredentialModel)

        // Registers the created models and view models so that dispose can tear them down in one
        // call.
        disposeBag.addAll(
            pushNotificationModel,
            updateBasicCredentialModel,
            browserModel,
            modifyUsernamePasswordViewModel,
            resetPasswordViewModel,
            twoFactorAuthDialogViewModel,
            browserViewModel,
            basicAuthViewModel,
        )
    }

    /**
     * Disposes the bag before calling release, so the models built from the user singleton are
     * torn down while it is still retained.
     */
    override fun dispose() {
        disposeBag.dispose()
        userSingleton.release()
    }
}
