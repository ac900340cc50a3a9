/*
 * Runs a SAML login for a connection whose URL and basic-auth credentials come in through the
 * fragment arguments. onCreate builds the dependency component in a holder scoped by viewModels(),
 * takes the login view model from it, subscribes to its results and then triggers connection
 * creation. On success it opens the top page through the router; on failure it reports the error
 * and removes this fragment.
 */
package com.cybozu.mobile.rw.view.setting

import android.os.Build
import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.cybozu.mobile.rw.fabric.di.SamlLoginComponent
import com.cybozu.mobile.rw.legacyShared.fabric.di.SingletonComponentProvider
import com.cybozu.mobile.rw.legacyShared.fabric.di.UserSingletonComponentManagerProvider
import com.cybozu.mobile.rw.legacyShared.util.ComponentHolder
import com.cybozu.mobile.slash.android.domainimpl.compatibility.CBMURLImpl
import com.cybozu.mobile.slash.domain.compatibility.disposed
import com.cybozu.mobile.slash.domain.model.login.SamlLoginViewModel
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.analytics.ktx.logEvent
import com.google.firebase.ktx.Firebase
import io.reactivex.rxjava3.disposables.CompositeDisposable

class SamlLoginFragment : Fragment() {
    companion object {
        const val TAG = "SamlLoginFragment"
        private const val INPUT_KEY = "input"

        @JvmStatic
        fun newInstance(input: SamlLoginFragmentInputImpl): SamlLoginFragment {
            val fragment = SamlLoginFragment()
            fragment.arguments = bundleOf(INPUT_KEY to input)
            return fragment
        }
    }

    private lateinit var viewModel: SamlLoginViewModel
    private var disposeBag = CompositeDisposable()
    private val singleton = SingletonComponentProvider.getInstance()
    /**
     * Because this is scoped by viewModels(), the holder and its component live in the fragment's
     * view model store rather than in the fragment instance.
     */
    private val holder: ComponentHolder<SamlLoginComponent> by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        holder.initComponent {
            // API 33 and above use the typed getParcelable, and older versions use the deprecated
            // overload. Missing arguments or a missing key throw through the !!.
            val input = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                arguments?.getParcelable(INPUT_KEY, SamlLoginFragmentInputImpl::class.java)!!
            } else {
                @Suppress("DEPRECATION")
                arguments?.getParcelable<SamlLoginFragmentInputImpl>(INPUT_KEY)!!
            }
            SamlLoginComponent(
                UserSingletonComponentManagerProvider.getInstance().new(
                    url = input.urlString,
                    useSaml = true,
                    basicUsername = input.basicUsername,
                    basicPassword = input.basicPassword
                )
            )
        }
        // The non-null assertion relies on initComponent above having put a component in the
        // holder.
        viewModel = holder.component!!.samlLoginViewModel
        // Subscribe first and trigger second, so the success and failure handlers are in place
        // before login is asked to start.
        setupViewModelBinding()
        viewModel.onCreateNewConnectionInput.onNext(Unit)
    }

    override fun onResume() {
        super.onResume()
        // Uses the runtime class name as the screen class for the screen-view event logged on each
        // resume.
        val tag = javaClass.simpleName
        Firebase.analytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW) {
            param(FirebaseAnalytics.Param.SCREEN_CLASS, tag)
        }
    }

    private fun setupViewModelBinding() {
        viewModel
            .loginSuccessObservable
            .subscribe {
                // create may return null, and then no navigation happens.
                CBMURLImpl.create("rw://localhost/rw/toppage")?.let {
                    singleton.urlRouter.open(it)
                }
            }
            .disposed(disposeBag)
        viewModel
            .loginFailureObservable
            .subscribe {
                singleton.errorModel.fire(it)
                // Only this fragment is removed from the parent's manager, after the error has
                // been handed to the error model.
                parentFragmentManager.beginTransaction().remove(this).commit()
            }
            .disposed(disposeBag)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // clear disposes the current subscriptions but leaves the bag usable for later additions.
        disposeBag.clear()
    }
}
