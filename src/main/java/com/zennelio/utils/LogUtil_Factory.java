/*
 * Dagger factory for LogUtil. create returns one shared factory kept in a lazily loaded holder
 * class, while get and newInstance build a new LogUtil on every call.
 */
package com.zennelio.utils;

import dagger.internal.Factory;

public final class LogUtil_Factory implements Factory<LogUtil> {
  @Override
  public LogUtil get() {
    return newInstance();
  }

  public static LogUtil_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static LogUtil newInstance() {
    return new LogUtil();
  }

  private static final class InstanceHolder {
    private static final LogUtil_Factory INSTANCE = new LogUtil_Factory();
  }
}
