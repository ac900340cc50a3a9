package com.cybozu.mobile.rw.view.foundation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.cybozu.mobile.rw.R
import com.cybozu.mobile.rw.fabric.RWApplication
import com.cybozu.mobile.rw.legacyShared.fabric.di.SingletonComponentProvider
import com.cybozu.mobile.slash.android.domainimpl.compatibility.CBMURLImpl
import com.cybozu.mobile.slash.domain.compatibility.disposed
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.subscribeBy

/**
 * Opens the top page once the application has been initialized
 */
internal class RootFragment : Fragment() {

    private val disposeBag = CompositeDisposable()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_root, container, false)
    }

    override fun onStart() {
        super.onStart()

        // Subscribed on every onStart and cleared in onStop, so one subscription at a time opens
        // the top page on the initialized value.
        RWApplication.getInstance().initialized.subscribeBy(
            onError = {},
            onNext = {
                SingletonComponentProvider.getInstance().urlRouter.open(
                    CBMURLImpl.create("rw://localhost/rw/toppage")!!
                )
            }
        ).disposed(disposeBag)
    }

    override fun onStop() {
        super.onStop()

        // clear() keeps the bag usable, so the next onStart can add its subscription again.
        disposeBag.clear()
    }
}
