package com.cybozu.mobile.slash.android.api.slash.external.auth

/* A class that represents request data to retrieve SAML requestToken object. */
data class AuthBySamlInputForm(
    val token: String,
    val codeVerifier: String
)
