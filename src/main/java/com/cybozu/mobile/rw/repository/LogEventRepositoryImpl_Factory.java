/*
 * No-argument Dagger factory: get constructs a new LogEventRepositoryImpl on every call, while
 * create returns one lazily created factory held in the nested class.
 */
package com.cybozu.mobile.rw.repository;

import dagger.internal.Factory;

public final class LogEventRepositoryImpl_Factory implements Factory<LogEventRepositoryImpl> {
  @Override
  public LogEventRepositoryImpl get() {
    return newInstance();
  }

  public static LogEventRepositoryImpl_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static LogEventRepositoryImpl newInstance() {
    return new LogEventRepositoryImpl();
  }

  private static final class InstanceHolder {
    private static final LogEventRepositoryImpl_Factory INSTANCE = new LogEventRepositoryImpl_Factory();
  }
}
