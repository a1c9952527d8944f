/*
 * Dagger factory for EncryptData. create wraps a LogUtil provider, and each get resolves that
 * provider and builds a new EncryptData through the injected constructor. newInstance does the
 * same for a caller that already holds a LogUtil.
 */
package com.zennelio.utils;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EncryptData_Factory implements Factory<EncryptData> {
  private final Provider<LogUtil> logUtilProvider;

  public EncryptData_Factory(Provider<LogUtil> logUtilProvider) {
    this.logUtilProvider = logUtilProvider;
  }

  @Override
  public EncryptData get() {
    return newInstance(logUtilProvider.get());
  }

  public static EncryptData_Factory create(Provider<LogUtil> logUtilProvider) {
    return new EncryptData_Factory(logUtilProvider);
  }

  public static EncryptData newInstance(LogUtil log) {
    return new EncryptData(log);
  }
}
