/*
 * Moves stored data from its saved dataVersion up to the newest Version, one step per call. Each
 * step runs the script mapped to the current version, saves dataVersion plus one, then recurses
 * until LATEST is reached.
 */
package com.cybozu.mobile.rwdomain.foundation

import com.cybozu.mobile.rwdomain.repository.SettingRepository

class Migrator(private val scriptMap: Map<Version, MigratorScript>, private val settingRepository: SettingRepository) {

    enum class Version(val rawValue:Int){
        NOT_SAVE(0),
        CASE(1);

        companion object {
            /**
             * Linear search that returns null when no constant has this rawValue.
             */
            fun from(value:Int):Version?{
                for (version in values()){
                    if (version.rawValue == value){
                        return version
                    }
                }
                return null
            }
        }
    }

    companion object {
        /**
         * LATEST is the last declared constant, so new versions must be appended in rawValue
         * order.
         */
        val LATEST = Version.values().last()
    }

    fun up() {
        val savedVersion = settingRepository.loadApplicationData().dataVersion
        // An unknown saved number, such as 5, throws here.
        val version = Version.from(savedVersion) ?: throw NullPointerException()
        if (version == LATEST){
            return
        }

        // A version without a script is skipped but still counted as migrated.
        scriptMap[version]?.execute()
        settingRepository.loadApplicationData().apply {
            // Example: a saved 0 runs the NOT_SAVE script and stores 1, then the next call sees
            // CASE and returns.
            dataVersion = savedVersion + 1
            settingRepository.save(this)
        }

        up()
    }

}
