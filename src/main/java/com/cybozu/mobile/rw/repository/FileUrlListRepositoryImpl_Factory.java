/*
 * Dagger factory with no dependencies: create returns one shared factory, and each get call builds
 * a new FileUrlListRepositoryImpl through newInstance without caching it.
 */
package com.cybozu.mobile.rw.repository;

import dagger.internal.Factory;

public final class FileUrlListRepositoryImpl_Factory implements Factory<FileUrlListRepositoryImpl> {
  @Override
  public FileUrlListRepositoryImpl get() {
    return newInstance();
  }

  public static FileUrlListRepositoryImpl_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static FileUrlListRepositoryImpl newInstance() {
    return new FileUrlListRepositoryImpl();
  }

  /**
   * The JVM initializes this holder on first access, so INSTANCE is created once, lazily.
   */
  private static final class InstanceHolder {
    private static final FileUrlListRepositoryImpl_Factory INSTANCE = new FileUrlListRepositoryImpl_Factory();
  }
}
