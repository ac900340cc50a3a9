/*
 * Builds debug settings from shared preferences, reading each flag under a key made of a common
 * prefix and the field name.
 */
package com.cybozu.mobile.rw.data.debug.repository

import android.content.SharedPreferences

import com.cybozu.mobile.rw.data.debug.model.CheatConfig
import com.cybozu.mobile.rw.data.debug.model.CheatConfigImpl

class CheatConfigRepositoryImpl(
    private val sharedPreferences: SharedPreferences
) : CheatConfigRepository {

    private companion object {
        const val CHEAT_CONFIG_KEY: String = "CHEAT_CONFIG"
    }

    override fun loadCheatConfig(): CheatConfig {
        // Only betaMode and webviewDebuggable are read, and a missing key yields false; other
        // fields keep their defaults, so photoQuality stays 0.
        return CheatConfigImpl(
            betaMode = sharedPreferences.getBoolean("${CHEAT_CONFIG_KEY}.betaMode", false),
            webviewDebuggable = sharedPreferences.getBoolean("${CHEAT_CONFIG_KEY}.webviewDebuggable", false)
        )
    }

}
