/*
 * Dagger factory for FileUtils. Each get resolves the LogUtil provider and builds a new FileUtils
 * through its injected constructor. create and newInstance serve callers that hold a provider or a
 * LogUtil respectively.
 */
package com.zennelio.utils;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FileUtils_Factory implements Factory<FileUtils> {
  private final Provider<LogUtil> logUtilProvider;

  public FileUtils_Factory(Provider<LogUtil> logUtilProvider) {
    this.logUtilProvider = logUtilProvider;
  }

  @Override
  public FileUtils get() {
    return newInstance(logUtilProvider.get());
  }

  public static FileUtils_Factory create(Provider<LogUtil> logUtilProvider) {
    return new FileUtils_Factory(logUtilProvider);
  }

  public static FileUtils newInstance(LogUtil log) {
    return new FileUtils(log);
  }
}
