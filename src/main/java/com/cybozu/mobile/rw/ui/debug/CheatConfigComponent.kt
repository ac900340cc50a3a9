/*
 * Builds the debug settings view model, giving each of its three use cases one dependency taken
 * from the singleton component, and registers the model in a CompositeDisposable so its lifetime
 * ends with this component.
 */
package com.cybozu.mobile.rw.ui.debug

import com.cybozu.mobile.rw.domain.debug.CopyPushTokenUseCase
import com.cybozu.mobile.rw.domain.debug.GetPushTokenUseCase
import com.cybozu.mobile.rw.domain.debug.UnregisterPushTokenUseCase
import com.cybozu.mobile.rw.legacyShared.fabric.di.Component
import com.cybozu.mobile.rw.legacyShared.fabric.di.SingletonComponent
import io.reactivex.rxjava3.disposables.CompositeDisposable

class CheatConfigComponent(singletonComponent: SingletonComponent) : Component {
  private val disposeBag = CompositeDisposable()

  val cheatConfigViewModel = CheatConfigViewModel(
    copyPushTokenUseCase = CopyPushTokenUseCase(singletonComponent.device),
    getPushTokenUseCase = GetPushTokenUseCase(singletonComponent.settingRepository),
    unregisterPushTokenUseCase = UnregisterPushTokenUseCase(singletonComponent.pushNotificationPlatformModel),
  ).also {
    disposeBag.add(it)
  }

  override fun dispose() {
    // Disposes the registered view model; repeated calls have no further effect.
    disposeBag.dispose()
  }
}
