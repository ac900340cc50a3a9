/*
 * Dagger factory that exposes KeyModule's class-name string through one shared factory instance;
 * get and provide both return that string.
 */
package com.cybozu.mobile.rw.view.filepreview;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class FilePageViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static FilePageViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    // checkNotNullFromProvides throws NullPointerException if the module method returns null; here
    // the module returns a constant literal.
    return Preconditions.checkNotNullFromProvides(FilePageViewModel_HiltModules.KeyModule.provide());
  }

  private static final class InstanceHolder {
    private static final FilePageViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new FilePageViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
