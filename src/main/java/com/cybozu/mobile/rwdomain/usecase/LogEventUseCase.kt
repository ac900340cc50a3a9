/*
 * Logs one event through the injected LogEventRepository; callers invoke an instance like a
 * function, and nothing is returned.
 */
package com.cybozu.mobile.rwdomain.usecase

import com.cybozu.mobile.rwdomain.entity.LogEvent
import com.cybozu.mobile.rwdomain.repository.LogEventRepository
import javax.inject.Inject

class LogEventUseCase @Inject constructor(private val logEventRepository: LogEventRepository) {
    operator fun invoke(event: LogEvent) = logEventRepository.log(event)
}
