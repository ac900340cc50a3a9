/*
 * Holds the nullable starting URL handed to the browser view model.
 */
package com.cybozu.mobile.rw.view.browser

import com.cybozu.mobile.rwdomain.model.browser.BrowserViewModelInput

class BrowserViewModelInputImpl(
        override val initialUrl: String?
) : BrowserViewModelInput
