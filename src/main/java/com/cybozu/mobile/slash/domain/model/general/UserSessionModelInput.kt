/*
 * Carries a session UUID and network credential, either of which may be null.
 */
package com.cybozu.mobile.slash.domain.model.general

import com.cybozu.mobile.slash.domain.entity.NetworkCredential

interface UserSessionModelInput {
    val uuid: String?
    val networkCredential: NetworkCredential?
}
