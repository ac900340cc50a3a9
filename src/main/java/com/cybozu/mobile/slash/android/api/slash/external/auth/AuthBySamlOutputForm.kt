package com.cybozu.mobile.slash.android.api.slash.external.auth

/* A class that represents response data to retrieve SAML requestToken object. */
data class AuthBySamlOutputForm(
    val code: String,
    val requestToken: String
)
