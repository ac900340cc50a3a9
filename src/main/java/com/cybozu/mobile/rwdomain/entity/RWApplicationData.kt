/*
 * Mutable app-wide data; Migrator reads dataVersion and saves it back through SettingRepository.
 */
package com.cybozu.mobile.rwdomain.entity

interface RWApplicationData {
    var dataVersion: Int
    var connectionSettingId: String
    var currentPushToken: String?
}
