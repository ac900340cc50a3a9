package com.cybozu.mobile.slash.android.domainimpl.platform

import android.content.Context
import com.cybozu.mobile.rw.R

/**
 * Build-time settings of the app, read from its resources.
 */
class AppConfig(context: Context) {
    /**
     * The product key that starts the User-Agent, as in "kintone_mobile/2.27 (Android 15)".
     */
    val userAgentPropertyKey: String = context.getString(R.string.user_agent_property_key)
}
