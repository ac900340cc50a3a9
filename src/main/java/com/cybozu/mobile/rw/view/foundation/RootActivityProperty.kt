package com.cybozu.mobile.rw.view.foundation

import androidx.lifecycle.ViewModel
import com.cybozu.mobile.slash.domain.compatibility.CBMQueue

/**
 * Provide Scope view model
 * Hold reusable resource for RootActivity
 */
internal class RootActivityProperty : ViewModel() {

    /**
     * Hold navigation requests, typically received from other Fragments
     */
    val navigateQueue = CBMQueue<RWNavigationRequest>()
}
