/*
 * Reads two boolean flags from SharedPreferences and returns them as a CheatConfigImpl; both flags
 * are read fresh on every load, and each is false when its key is absent.
 */
package com.cybozu.mobile.rw.domainimpl.repository

import android.content.SharedPreferences
import com.cybozu.mobile.rw.domainimpl.entity.CheatConfigImpl
import com.cybozu.mobile.rwdomain.entity.CheatConfig
import com.cybozu.mobile.rwdomain.repository.CheatConfigRepository

class CheatConfigRepositoryImpl(
        private val sharedPreferences: SharedPreferences
) : CheatConfigRepository {

    private companion object {
        const val CHEAT_CONFIG_KEY = "CHEAT_CONFIG"
    }

    override fun save(cheatConfig: CheatConfig) {
        TODO("Not yet implemented")
    }

    override fun loadCheatConfig(): CheatConfig {

        // Each key is the shared prefix plus a dot and the field name, giving
        // "CHEAT_CONFIG.betaMode" here.
        val betaMode = sharedPreferences.getBoolean(CHEAT_CONFIG_KEY + ".betaMode", false)
        val webviewDebuggable = sharedPreferences.getBoolean(CHEAT_CONFIG_KEY + ".webviewDebuggable", false)

        return CheatConfigImpl(
                betaMode = betaMode,
                webviewDebuggable = webviewDebuggable
        )

    }
}
