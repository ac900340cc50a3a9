/*
 * Records one LogEvent; where it goes is up to the implementation.
 */
package com.cybozu.mobile.rwdomain.repository

import com.cybozu.mobile.rwdomain.entity.LogEvent

interface LogEventRepository {
    fun log(event: LogEvent)
}
