/*
 * Abstracts where debug settings come from, returning them as one object.
 */
package com.cybozu.mobile.rw.data.debug.repository

import com.cybozu.mobile.rw.data.debug.model.CheatConfig

interface CheatConfigRepository {
    fun loadCheatConfig(): CheatConfig
}
