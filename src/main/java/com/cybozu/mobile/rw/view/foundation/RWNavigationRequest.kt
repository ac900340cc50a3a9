package com.cybozu.mobile.rw.view.foundation

import android.os.Bundle

/**
 * @property popToRoot if true, the back stack should be cleared back to the root before navigating
 */
internal data class RWNavigationRequest(
    val popToRoot: Boolean,
    val fragmentId: Int? = null,
    val args: Bundle? = null,
)
