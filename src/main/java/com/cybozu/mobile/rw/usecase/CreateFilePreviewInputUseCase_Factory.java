/*
 * Dagger factory for CreateFilePreviewInputUseCase: the nested holder class defers building the
 * single factory until create first touches it, and get never caches the use case.
 */
package com.cybozu.mobile.rw.usecase;

import dagger.internal.Factory;

public final class CreateFilePreviewInputUseCase_Factory implements Factory<CreateFilePreviewInputUseCase> {
  @Override
  public CreateFilePreviewInputUseCase get() {
    return newInstance();
  }

  public static CreateFilePreviewInputUseCase_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static CreateFilePreviewInputUseCase newInstance() {
    return new CreateFilePreviewInputUseCase();
  }

  /**
   * Class initialization runs once, so every create call returns this same object.
   */
  private static final class InstanceHolder {
    private static final CreateFilePreviewInputUseCase_Factory INSTANCE = new CreateFilePreviewInputUseCase_Factory();
  }
}
