package com.cybozu.mobile.slash.domain.entity

/**
 * Represents application information.
 */
interface CBMApplicationData
{
    /**
     * Identifier for each database schema.
     */
    var dataVersion: Int

    /**
     * Push token for push notification.
     */
    var currentPushToken: String?

    /**
     * Connection setting id whose connection succeeds.
     */
    var connectionSettingId: String
}
