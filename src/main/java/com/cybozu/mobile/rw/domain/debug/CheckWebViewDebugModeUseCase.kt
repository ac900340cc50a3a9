/*
 * Reports whether the web view debug flag is set, reloading settings from the repository on each
 * call.
 */
package com.cybozu.mobile.rw.domain.debug

import com.cybozu.mobile.rw.data.debug.repository.CheatConfigRepository

class CheckWebViewDebugModeUseCase(private val cheatConfigRepository: CheatConfigRepository) {
    operator fun invoke(): Boolean {
        return this.cheatConfigRepository.loadCheatConfig().webviewDebuggable
    }
}
