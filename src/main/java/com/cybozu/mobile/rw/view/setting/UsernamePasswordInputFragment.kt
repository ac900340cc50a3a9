/*
 * Shows a username and password login screen inside the challenge login navigation graph and wires
 * its widgets to a UsernamePasswordInputViewModel with RxJava. onViewCreated gets the view model
 * and fragment input from a component kept in a holder scoped to the navigation graph. onStart
 * sets the agreement link handler, the header image and every Rx binding. onStop clears those
 * bindings through the shared disposeBag, so they live only between start and stop. Field text and
 * login actions flow into the view model, whose outputs drive button state, the username field,
 * two-factor navigation, a password reset dialog, routing to the top page on success and error
 * reporting on failure.
 */
package com.cybozu.mobile.rw.view.setting

import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.navArgs
import androidx.navigation.navGraphViewModels
import by.kirich1409.viewbindingdelegate.viewBinding
import com.cybozu.mobile.rw.R
import com.cybozu.mobile.rw.databinding.FragmentUsernamePasswordInputBinding
import com.cybozu.mobile.rw.fabric.di.UsernamePasswordInputComponent
import com.cybozu.mobile.rw.legacyShared.fabric.di.SingletonComponentProvider
import com.cybozu.mobile.rw.legacyShared.fabric.di.UserSingletonComponentManagerProvider
import com.cybozu.mobile.rw.legacyShared.util.ComponentHolder
import com.cybozu.mobile.rw.util.AlertBuilder
import com.cybozu.mobile.rw.util.RegionalImage
import com.cybozu.mobile.rw.view.foundation.RWRootContent
import com.cybozu.mobile.slash.android.domainimpl.compatibility.CBMURLImpl
import com.cybozu.mobile.slash.android.util.extension.bundle
import com.cybozu.mobile.slash.domain.compatibility.disposed
import com.cybozu.mobile.slash.domain.model.login.ResetPasswordViewModel
import com.cybozu.mobile.slash.domain.model.login.UsernamePasswordInputViewModel
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import com.jakewharton.rxbinding4.view.clicks
import com.jakewharton.rxbinding4.widget.editorActionEvents
import com.jakewharton.rxbinding4.widget.textChanges
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.subscribeBy

class UsernamePasswordInputFragment :
    Fragment(R.layout.fragment_username_password_input),
    RWRootContent {

    private val singleton = SingletonComponentProvider.getInstance()
    /**
     * Scoped to the challenge_login_graph back-stack entry, so the component outlives this
     * fragment's view and stays available while that graph is on the back stack.
     */
    private val holder: ComponentHolder<UsernamePasswordInputComponent> by navGraphViewModels(
        R.id.challenge_login_graph
    )
    private val args: UsernamePasswordInputFragmentArgs by navArgs()
    private val binding by viewBinding<FragmentUsernamePasswordInputBinding>()

    private lateinit var viewModel: UsernamePasswordInputViewModel
    private lateinit var input: UsernamePasswordInputFragmentInput

    /**
     * Cleared, not disposed, in onStop, so the same CompositeDisposable can take the new
     * subscriptions added on the next onStart.
     */
    private var disposeBag = CompositeDisposable()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The lambda builds the component from the navigation arguments: a new user singleton for
        // the given URL, client certificate and basic auth values, with SAML turned off, plus the
        // raw input.
        holder.initComponent {
            val fragmentInput = args.input
            UsernamePasswordInputComponent(
                UserSingletonComponentManagerProvider.getInstance().new(
                    url = fragmentInput.urlString,
                    useSaml = false,
                    pfxBase64 = fragmentInput.pfxBase64,
                    pfxPassword = fragmentInput.pfxPassword,
                    basicUsername = fragmentInput.basicUsername,
                    basicPassword = fragmentInput.basicPassword
                ),
                input = fragmentInput
            )
        }
        // The !! throws if the holder still has no component after initComponent.
        viewModel = holder.component!!.usernamePasswordInputViewModel
        input = holder.component!!.input
    }

    /**
     * Runs again on every return to the foreground; because onStop cleared disposeBag, each start
     * rebuilds the bindings without duplicating them.
     */
    override fun onStart() {
        super.onStart()
        setupText()
        setupDesign()
        setupViewModelBinding()
    }

    override fun onStop() {
        super.onStop()
        disposeBag.clear()
    }

    private fun setupText() {
        // Only the "/eula" link path is handled, opening the EULA screen; any other link path does
        // nothing.
        binding.usernamePasswordInputAgreementHtml.linkClickListener = {
            if (it == "/eula") {
                rootActivity?.navigateTo(R.id.eulaFragment)
            }
        }
    }

    private fun setupDesign() {
        binding.usernamePasswordInputHeader.setImageDrawable(
            RegionalImage.kintoneLogo(
                viewModel.regionCode
            )
        )
    }

    private fun setupViewModelBinding() {
        // Read once per start, not observed, so a later change in the view model shows only after
        // the next onStart.
        binding.usernamePasswordInputUsernameInput.isEnabled = viewModel.usernameEditable

        viewModel.isValid
            .subscribe {
                binding.usernamePasswordInputLogin.isEnabled = it
            }
            .disposed(disposeBag)

        // Only push the username back into the field when it differs, to avoid resetting the cursor
        viewModel.userNameOutput
            .filter { it != binding.usernamePasswordInputUsernameInput.text.toString() }
            .subscribeBy(onNext = {
                binding.usernamePasswordInputUsernameInput.setText(it)
            })
            .disposed(disposeBag)

        binding.usernamePasswordInputDomain.text = viewModel.host

        // A two-factor request moves to the token entry screen, passing the current session's
        // identifier.
        viewModel.twoFactorAuthRequested.subscribeBy(onNext = {
            navigateToTwoFactorTokenInput()
        }).disposed(disposeBag)

        // An error is recorded in Crashlytics and ends this subscription, so no reset dialog can
        // appear again until the next onStart subscribes anew.
        viewModel.passwordResetRequested.subscribeBy(
            onError = { Firebase.crashlytics.recordException(it) },
            onNext = {
                prompt(it)
            }
        ).disposed(disposeBag)

        // The input subscriptions go into disposeBag too, so onStop clears them and each onStart
        // adds exactly one set.
        binding.usernamePasswordInputUsernameInput.textChanges()
            .map { it.toString() }
            .subscribe(viewModel.usernameInput::onNext)
            .disposed(disposeBag)
        binding.usernamePasswordInputPasswordInput.textChanges()
            .map { it.toString() }
            .subscribe(viewModel.passwordInput::onNext)
            .disposed(disposeBag)
        // The login button and any keyboard editor action on the password field both map to Unit
        // and feed the same onNext input, so either one starts the same login step.
        binding.usernamePasswordInputLogin.clicks()
            .map { }
            .subscribe(viewModel.onNext::onNext)
            .disposed(disposeBag)
        binding.usernamePasswordInputPasswordInput.editorActionEvents()
            .map { }
            .subscribe(viewModel.onNext::onNext)
            .disposed(disposeBag)

        viewModel.loginSuccessObservable
            .subscribe {
                // create returns a nullable URL; if it yields null, nothing opens and the user
                // stays on this screen.
                CBMURLImpl.create("rw://localhost/rw/toppage")?.let { url ->
                    singleton.urlRouter.open(
                        url
                    )
                }
            }
            .disposed(disposeBag)

        viewModel.loginFailureObservable
            .subscribe {
                // Failures are not shown here; they go to the shared error model, which decides
                // how to present them.
                singleton.errorModel.fire(it)
            }
            .disposed(disposeBag)
    }

    private fun navigateToTwoFactorTokenInput() {
        // The uuid comes from the user singleton built in onViewCreated, so this runs only after
        // the component exists.
        val id = holder.component!!.userSingleton.userSessionModel.uuid

        rootActivity?.navigateTo(
            R.id.twoFactorTokenInputFragment,
            TwoFactorTokenInputFragmentInput(id).bundle()
        )
    }

    /**
     * Builds a reset dialog whose cancel and reset actions and both password fields are bound to
     * the ResetPasswordViewModel's members.
     */
    private fun prompt(resetPassword: ResetPasswordViewModel) {
        val builder = AlertBuilder(false, javaClass.simpleName, "ResetPassword")
            .apply {
                setTitle(R.string.ResetPasswordDialog_Title)
                setMessage(R.string.ResetPasswordDialog_InitialSettingMessage)
                setNegativeAction(R.string.ResetPasswordDialog_Cancel, resetPassword.cancelReset)
                setPositiveAction(R.string.ResetPasswordDialog_Reset, resetPassword.tryReset)
            }
        // View.IMPORTANT_FOR_AUTOFILL_YES and autofill hints exist only from API 26 (O), so older
        // devices get the same fields with null for both.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.addTextField(
                null,
                resetPassword.newPassword,
                R.string.ResetPasswordDialog_PlaceHolderNewPassword,
                "newPassword",
                View.IMPORTANT_FOR_AUTOFILL_YES,
                true
            )
            // The confirmation field uses the same "newPassword" autofill hint, so an autofill
            // service can treat both fields as new passwords.
            builder.addTextField(
                null,
                resetPassword.retypePassword,
                R.string.ResetPasswordDialog_PlaceHolderConfirmPassword,
                "newPassword",
                View.IMPORTANT_FOR_AUTOFILL_YES,
                true
            )
        } else {
            builder.addTextField(
                null,
                resetPassword.newPassword,
                R.string.ResetPasswordDialog_PlaceHolderNewPassword,
                null,
                null,
                true
            )
            builder.addTextField(
                null,
                resetPassword.retypePassword,
                R.string.ResetPasswordDialog_PlaceHolderConfirmPassword,
                null,
                null,
                true
            )
        }
        // Shown with this fragment as host.
        builder.show(this)
    }
}
