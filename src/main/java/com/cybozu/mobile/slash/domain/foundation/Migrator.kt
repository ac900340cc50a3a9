/*
 * Brings the stored application data up to the latest data version one step at a time. Each step
 * reads dataVersion from the SettingRepository and runs the script mapped to that version, if
 * there is one. It then reloads the data, saves it with the version raised by one, and recurses
 * until it reaches LATEST.
 */
package com.cybozu.mobile.slash.domain.foundation

import com.cybozu.mobile.slash.domain.entity.CBMApplicationData
import com.cybozu.mobile.slash.domain.repository.SettingRepository

class Migrator(
    private val scriptMap: Map<Version, MigratorScript>,
    private val settingRepository: SettingRepository
) {
    companion object {
        /**
         * LATEST is the last enum constant, so new versions must be appended in ascending rawValue
         * order.
         */
        val LATEST: Version = Version.values().last()
    }

    enum class Version(val rawValue: Int) {
        NOT_SAVE(0),
        TAKE_OVER_FROM_V1(1);

        companion object {
            fun from(findValue: Int): Version? = Version.values().find { it.rawValue == findValue }
        }
    }

    fun up() {
        var dataVersion = settingRepository.loadApplicationData().dataVersion

        // A stored number that matches no Version makes !! throw a NullPointerException.
        val version = Version.from(dataVersion)!!
        if (version == LATEST) {
            return
        }

        // A version with no script still advances by one.
        scriptMap[version]?.execute()

        // The data is reloaded after the script runs, so anything the script saved is kept when
        // the version is written.
        val data: CBMApplicationData = settingRepository.loadApplicationData()
        dataVersion += 1
        data.dataVersion = dataVersion
        settingRepository.save(data)

        // Example: stored 0 runs the NOT_SAVE script and saves 1; the recursion then sees
        // TAKE_OVER_FROM_V1 == LATEST and returns.
        up()
    }
}
