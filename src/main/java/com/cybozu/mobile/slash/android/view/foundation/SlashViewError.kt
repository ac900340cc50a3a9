/*
 * Failures from show: sign-in cancelled without a token, or no single Chrome handler.
 */
package com.cybozu.mobile.slash.android.view.foundation

import com.cybozu.mobile.slash.domain.foundation.CBMViewError

enum class SlashViewError : CBMViewError {
    SamlAuthenticationCancel,
    ChromeNotFound
}
