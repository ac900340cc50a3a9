/*
 * Reads the current session's uuid, network credential and user credential, merges them through
 * the builder into one connection setting, and stores that setting in the repository under the
 * uuid.
 */
package com.cybozu.mobile.slash.domain.model.login

import com.cybozu.mobile.slash.domain.compatibility.Builder
import com.cybozu.mobile.slash.domain.compatibility.NopDisposableModel
import com.cybozu.mobile.slash.domain.model.general.UserSessionModel
import com.cybozu.mobile.slash.domain.repository.SettingRepository

/**
 * SaveCredentialModel saves the session's credentials to the repository
 */
class SaveCredentialModel(
    private val settingRepository: SettingRepository,
    private val userSessionModel: UserSessionModel,
    private val builder: Builder
) : NopDisposableModel {

    fun save() {
        val uuid = userSessionModel.uuid
        val credential = userSessionModel.networkCredential
        val userCredential = userSessionModel.userCredential

        // Server URL, SAML flag, client certificate and basic-auth fields come from the network
        // credential; login name, password and the trusted two-factor cookie come from the user
        // credential.
        val connectionSetting = with(builder) {
            connectionSetting(
                url = credential.url, useSaml = credential.useSaml,
                username = userCredential.username, password = userCredential.password,
                pfxBase64 = credential.pfxBase64, pfxPassword = credential.pfxPassword,
                basicUsername = credential.basicUsername, basicPassword = credential.basicPassword,
                tfaTrustedCookie = userCredential.tfaTrustedCookie
            )
        }
        // Keyed by the session uuid, the same id that SetupNewConnectionModel records as the
        // current connection setting.
        settingRepository.save(uuid, connectionSetting)
    }
}
