/*
 * Declares how a CheatConfig is loaded and saved, leaving storage to implementations.
 */
package com.cybozu.mobile.rwdomain.repository

import com.cybozu.mobile.rwdomain.entity.CheatConfig

interface CheatConfigRepository {
    fun loadCheatConfig() : CheatConfig
    fun save(cheatConfig: CheatConfig)
}
