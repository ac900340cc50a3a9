/*
 * Replaces the session's basic-auth username and password, then persists the credentials. The cast
 * throws if the session model is not a UserSessionModelInternal.
 */
package com.cybozu.mobile.slash.domain.model.login

import com.cybozu.mobile.slash.domain.compatibility.NopDisposableModel
import com.cybozu.mobile.slash.domain.model.general.UserSessionModel
import com.cybozu.mobile.slash.domain.model.general.UserSessionModelInternal

/**
 * Modify basic credential
 */
class UpdateBasicCredentialModel(
    private val userSessionModel: UserSessionModel,
    private val saveCredentialModel: SaveCredentialModel
) : NopDisposableModel {

    /**
     * Modify basic credential
     */
    fun update(basicUsername: String, basicPassword: String) {
        (userSessionModel as UserSessionModelInternal).modifyBasic(basicUsername, basicPassword)
        // Runs after modifyBasic so that the saved credentials include the new values.
        saveCredentialModel.save()
    }
}
