/*
 * Describes browser view model input holding an optional initial URL string.
 */
package com.cybozu.mobile.rwdomain.model.browser

interface BrowserViewModelInput {
    val initialUrl: String?
}
