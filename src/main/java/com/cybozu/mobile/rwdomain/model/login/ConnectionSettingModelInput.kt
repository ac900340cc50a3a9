/*
 * Supplies the server URL string that ConnectionSettingModel logs in to and saves.
 */
package com.cybozu.mobile.rwdomain.model.login

interface ConnectionSettingModelInput {
    val urlString: String
}
