/*
 * Describes the connection URL and optional basic-auth credentials a SAML login needs.
 */
package com.cybozu.mobile.rw.view.setting

interface SamlLoginFragmentInput {
    var urlString: String
    var basicUsername: String?
    var basicPassword: String?
}
