package com.cybozu.mobile.rw.view.foundation

import com.cybozu.mobile.slash.domain.foundation.CBMViewError

/**
 * Provide unique Error for use case for View layer
 */
internal enum class RWViewError : CBMViewError {
    /**
     * This error occurs when no browser can be found to open the url
     */
    BrowserNotFound
}
