package com.cybozu.mobile.slash.android.view.foundation

/**
 * Receives the token URL on success, or null plus an error on failure or cancel.
 */
typealias SamlAuthenticationCompletion = (String?, Throwable?) -> Unit
