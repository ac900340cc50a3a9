/*
 * Exposes the push token and passes copy and unregister requests to injected use cases, which are
 * called as functions.
 */
package com.cybozu.mobile.rw.ui.debug

import com.cybozu.mobile.rw.domain.debug.CopyPushTokenUseCase
import com.cybozu.mobile.rw.domain.debug.GetPushTokenUseCase
import com.cybozu.mobile.rw.domain.debug.UnregisterPushTokenUseCase
import com.cybozu.mobile.slash.domain.compatibility.NopDisposableModel

class CheatConfigViewModel(
  private val copyPushTokenUseCase: CopyPushTokenUseCase,
  getPushTokenUseCase: GetPushTokenUseCase,
  private val unregisterPushTokenUseCase: UnregisterPushTokenUseCase,
) : NopDisposableModel {

  /**
   * Read once at construction; unregistering or later changes never update this value.
   */
  val pushToken = getPushTokenUseCase()

  fun unregisterPushToken() {
    unregisterPushTokenUseCase()
  }

  fun copyPushToken() {
    copyPushTokenUseCase(pushToken)
  }
}
