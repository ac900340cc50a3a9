/*
 * Carries a user session's uuid and network credential, both nullable and reassignable, as a
 * UserSessionModelInput.
 */
package com.cybozu.mobile.slash.android.domainimpl.model.general

import com.cybozu.mobile.slash.domain.entity.NetworkCredential
import com.cybozu.mobile.slash.domain.model.general.UserSessionModelInput

/**
 * Equality and hash code come from the current field values, so they change when a field is
 * reassigned.
 */
data class UserSessionModelInputImpl(
    override var uuid: String?,
    override var networkCredential: NetworkCredential?
): UserSessionModelInput
