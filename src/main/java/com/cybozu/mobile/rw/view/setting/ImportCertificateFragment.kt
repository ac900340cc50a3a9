/*
 * Takes a password for a certificate and, once the view model reports verification success, opens
 * the challenge login graph with the URL, username, pfx data and password. In onViewCreated, the
 * component is built from the file path in the navigation argument, and the view model is taken
 * from it. Each onStart wires Rx streams between the views and the view model into disposeBag.
 * onStop clears that bag, so the subscriptions live only while the fragment is started.
 */
package com.cybozu.mobile.rw.view.setting

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.navArgs
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.cybozu.mobile.rw.R
import com.cybozu.mobile.rw.databinding.FragmentImportCertificateBinding
import com.cybozu.mobile.rw.fabric.di.ImportCertificateComponent
import com.cybozu.mobile.rw.legacyShared.fabric.di.SingletonComponentProvider
import com.cybozu.mobile.rw.legacyShared.util.ComponentHolder
import com.cybozu.mobile.rw.util.RegionalImage
import com.cybozu.mobile.rw.view.foundation.RWRootContent
import com.cybozu.mobile.slash.android.domainimpl.compatibility.CBMURLImpl
import com.cybozu.mobile.slash.android.util.extension.bundle
import com.cybozu.mobile.slash.domain.compatibility.disposed
import com.cybozu.mobile.slash.domain.compatibility.toOptional
import com.cybozu.mobile.slash.domain.model.login.EasySettingModelInput
import com.cybozu.mobile.slash.domain.model.login.ImportCertificateViewModel
import com.jakewharton.rxbinding4.view.clicks
import com.jakewharton.rxbinding4.widget.editorActionEvents
import com.jakewharton.rxbinding4.widget.textChanges
import io.reactivex.rxjava3.disposables.CompositeDisposable

class ImportCertificateFragment : Fragment(R.layout.fragment_import_certificate), RWRootContent {
    /**
     * Scoped by viewModels(), so the holder outlives view recreation within this fragment.
     */
    private val holder: ComponentHolder<ImportCertificateComponent> by viewModels()
    private val args: ImportCertificateFragmentArgs by navArgs()
    private val binding: FragmentImportCertificateBinding by viewBinding(CreateMethod.BIND)

    /**
     * Cleared rather than disposed in onStop, so the same bag accepts new subscriptions on the
     * next onStart.
     */
    private var disposeBag = CompositeDisposable()
    private lateinit var viewModel: ImportCertificateViewModel

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        holder.initComponent {
            ImportCertificateComponent(
                EasySettingModelInput(
                    CBMURLImpl.create(args.input.easySettingFilePathString)
                ),
                SingletonComponentProvider.getInstance()
            )
        }
        // Throws if the holder's component is still null; viewModel is lateinit, so nothing may
        // read it before this line runs.
        viewModel = holder.component!!.importCertificateViewModel
    }

    override fun onStart() {
        super.onStart()

        // These run on every onStart; without the clear in onStop, each restart would add
        // duplicate subscriptions.
        setupDesign()
        setupViewModelBinding()
        setupUIBinding()
    }

    override fun onStop() {
        super.onStop()
        disposeBag.clear()
    }

    private fun setupDesign() {
        // The header image depends on the view model's region code.
        binding.importCertificateInputHeader.setImageDrawable(
            RegionalImage.kintoneLogo(viewModel.regionCode)
        )
    }

    private fun setupViewModelBinding() {
        // Clicks are mapped to Unit, the value that onNext expects.
        binding.importCertificateNextButton.clicks()
            .map { }
            .subscribe(viewModel.onNext::onNext)
            .disposed(by = disposeBag)

        // textChanges emits the current text on subscribe, so the view model receives the password
        // again after every restart.
        binding.importCertificatePassword.textChanges()
            .map { it.toString().toOptional() }
            .subscribe(viewModel.pfxPasswordInput::onNext)
            .disposed(by = disposeBag)

        // Navigation happens only while started, since this subscription is cleared in onStop.
        viewModel.verifyCertificateSuccess
            .subscribe { nextFragment() }
            .disposed(by = disposeBag)

        // The keyboard action sends the same onNext as the button, with the same empty-password
        // check that keeps the button disabled.
        binding.importCertificatePassword.editorActionEvents()
            .filter { !binding.importCertificatePassword.text.isNullOrEmpty() }
            .map { }
            .subscribe(viewModel.onNext::onNext)
            .disposed(by = disposeBag)
    }

    private fun setupUIBinding() {
        // The initial emission sets the button state as soon as the fragment starts; empty text
        // disables it.
        binding.importCertificatePassword.textChanges()
            .map { it.isNotEmpty() }
            .subscribe {
                binding.importCertificateNextButton.isEnabled = it
            }
            .disposed(by = disposeBag)
    }

    private fun nextFragment() {
        // If rootActivity is null, nothing navigates; the values are read from the view model at
        // the moment of success.
        rootActivity?.navigateTo(
            R.id.challenge_login_graph,
            UsernamePasswordInputFragmentInputImpl(
                urlString = viewModel.urlString,
                username = viewModel.username,
                pfxBase64 = viewModel.pfxBase64,
                pfxPassword = viewModel.pfxPassword
            ).bundle()
        )
    }
}
