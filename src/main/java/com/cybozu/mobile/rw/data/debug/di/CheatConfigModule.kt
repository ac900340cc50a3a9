package com.cybozu.mobile.rw.data.debug.di

import android.content.Context
import androidx.preference.PreferenceManager
import com.cybozu.mobile.rw.data.debug.repository.CheatConfigRepository
import com.cybozu.mobile.rw.data.debug.repository.CheatConfigRepositoryImpl

/**
 * Builds the cheat-config repository over the default preferences, which the cheat-config screen
 * writes.
 */
object CheatConfigModule {
    /**
     * Any Context reaches the same default preferences file, so the screen and this repository see
     * the same values.
     */
    fun provideCheatConfigRepository(context: Context): CheatConfigRepository =
        CheatConfigRepositoryImpl(PreferenceManager.getDefaultSharedPreferences(context))
}
