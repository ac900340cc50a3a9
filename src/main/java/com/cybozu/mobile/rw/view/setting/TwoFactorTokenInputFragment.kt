/*
 * Runs the two-factor token step of login. It builds its dependency component from the per-user
 * singleton and the username/password component shared across the challenge login navigation
 * graph. It then wires the token field, the Next button and the keyboard action into the view
 * model's subjects, and renders the view model's outputs. Subscriptions are made in onStart and
 * cleared in onStop, so each visible period has one set of them. onViewCreated must run before
 * onStart because viewModel is lateinit.
 */
package com.cybozu.mobile.rw.view.setting

import android.os.Bundle
import android.view.View
import androidx.activity.addCallback
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.navigation.navGraphViewModels

import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding

import com.cybozu.mobile.rw.R
import com.cybozu.mobile.rw.databinding.FragmentTwoFactorTokenInputBinding
import com.cybozu.mobile.rw.fabric.di.TwoFactorTokenInputComponent
import com.cybozu.mobile.rw.fabric.di.UsernamePasswordInputComponent
import com.cybozu.mobile.rw.legacyShared.fabric.di.SingletonComponentProvider
import com.cybozu.mobile.rw.legacyShared.fabric.di.UserSingletonComponentManagerProvider
import com.cybozu.mobile.rw.legacyShared.util.ComponentHolder
import com.cybozu.mobile.rw.util.RegionalImage
import com.cybozu.mobile.slash.android.domainimpl.compatibility.CBMURLImpl
import com.cybozu.mobile.slash.domain.compatibility.disposed
import com.cybozu.mobile.slash.domain.model.login.TwoFactorTokenInputViewModel
import com.jakewharton.rxbinding4.view.clicks
import com.jakewharton.rxbinding4.widget.editorActionEvents
import com.jakewharton.rxbinding4.widget.textChanges

import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.subscribeBy

class TwoFactorTokenInputFragment : Fragment(R.layout.fragment_two_factor_token_input) {

    private lateinit var viewModel: TwoFactorTokenInputViewModel
    /**
     * Cleared, not disposed, in onStop, so the same bag can collect new subscriptions on the next
     * onStart.
     */
    private var disposeBag = CompositeDisposable()
    private val singleton = SingletonComponentProvider.getInstance()
    /**
     * Scoped to challenge_login_graph, so it returns the holder filled by the username/password
     * screen; the component!! in the builder throws if that holder has no component.
     */
    private val usernamePasswordInputComponentHolder by navGraphViewModels<ComponentHolder<UsernamePasswordInputComponent>>(R.id.challenge_login_graph)
    private val twoFactorTokenInputComponentHolder by viewModels<ComponentHolder<TwoFactorTokenInputComponent>>()
    private val args: TwoFactorTokenInputFragmentArgs by navArgs()
    private val binding: FragmentTwoFactorTokenInputBinding by viewBinding(CreateMethod.BIND)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The builder looks up the per-user singleton by the uuid in the navigation argument and
        // combines it with the shared username/password component.
        twoFactorTokenInputComponentHolder.initComponent {
            val userSingleton = args.input
                .let { UserSingletonComponentManagerProvider.getInstance().get(it.uuid) }
            TwoFactorTokenInputComponent(
                userSingleton,
                usernamePasswordInputComponentHolder.component!!
            )
        }
        viewModel = twoFactorTokenInputComponentHolder.component!!.twoFactorTokenInputViewModel

        // The callback is bound to this fragment's lifecycle; a back press emits on cancelAuth
        // before popping this screen.
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            viewModel.cancelAuth.onNext(Unit)
            findNavController().popBackStack()
        }
    }

    override fun onStart() {
        super.onStart()

        setupText()
        setupDesign()
        setupViewModelBinding()
        // The counter lives on the fragment instance, so the first start gives 1 and skips
        // pasting, while returning to the screen later gives 2 and calls pasteTokenIfNeeded.
        onStartCounter++
        // Only when the screen is shown again, not on the first start
        if (onStartCounter > 1) viewModel.pasteTokenIfNeeded()
    }

    override fun onStop() {
        super.onStop()
        disposeBag.clear()
    }

    private var onStartCounter = 0

    private fun setupText() {
        binding.twoFactorTokenInputDomain.text = viewModel.domain
    }

    private fun setupDesign() {
        binding.twoFactorTokenInputHeader.setImageDrawable(RegionalImage.kintoneLogo(viewModel.regionCode))
    }

    private fun setupViewModelBinding() {
        // map {} turns each click into Unit to match the tryAuth subject, as the keyboard action
        // does below.
        binding.twoFactorTokenInputNextButton.clicks().map {}.subscribe(viewModel.tryAuth::onNext).disposed(by = disposeBag)
        viewModel.loginSuccessObservable
            .subscribe {
                // create may return null, in which case no navigation happens.
                CBMURLImpl.create("rw://localhost/rw/toppage")?.let { singleton.urlRouter.open(it) }
            }.disposed(by = disposeBag)
        viewModel.loginFailureObservable
            .subscribe { singleton.errorModel.fire(it) }
            .disposed(by = disposeBag)
        binding.twoFactorTokenInputTokenInput.textChanges().map { it.toString() }
            .subscribe(viewModel.twoFactorTokenInput::onNext).disposed(by = disposeBag)
        viewModel.nextEnabled.subscribe {
            binding.twoFactorTokenInputNextButton.isEnabled = it
        }.disposed(by = disposeBag)
        // The filter drops values equal to the current text, because setText would otherwise fire
        // textChanges, push the same value into twoFactorTokenInput and could echo back here.
        viewModel.twoFactorTokenOutput
            .filter { it != binding.twoFactorTokenInputTokenInput.text.toString() }
            .subscribeBy(onNext = {
                binding.twoFactorTokenInputTokenInput.setText(it)
            }).disposed(by = disposeBag)
        binding.twoFactorTokenInputTokenInput.editorActionEvents().map {}.subscribe(viewModel.tryAuth::onNext).disposed(by = disposeBag)
    }
}
