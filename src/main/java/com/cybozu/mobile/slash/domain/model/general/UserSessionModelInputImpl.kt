package com.cybozu.mobile.slash.domain.model.general

import com.cybozu.mobile.slash.domain.entity.NetworkCredential

/**
 * At least one of settings tuple is required as arg.
 *
 * 1. _uuid_
 * 2. _uuid_ + _networkCredential_
 * 3. _networkCredential_
 */
data class UserSessionModelInputImpl internal constructor(
    override var uuid: String?,
    override var networkCredential: NetworkCredential?
) : UserSessionModelInput
