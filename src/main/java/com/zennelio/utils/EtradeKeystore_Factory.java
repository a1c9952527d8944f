/*
 * Dagger factory for EtradeKeystore. create keeps a Context provider and a LogUtil provider, and
 * get resolves both on every call and passes them to newInstance. newInstance calls the injected
 * constructor, so each get builds a new keystore helper bound to whatever Context the provider
 * returns.
 */
package com.zennelio.utils;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EtradeKeystore_Factory implements Factory<EtradeKeystore> {
  private final Provider<Context> contextProvider;

  private final Provider<LogUtil> logUtilProvider;

  public EtradeKeystore_Factory(Provider<Context> contextProvider,
      Provider<LogUtil> logUtilProvider) {
    this.contextProvider = contextProvider;
    this.logUtilProvider = logUtilProvider;
  }

  @Override
  public EtradeKeystore get() {
    return newInstance(contextProvider.get(), logUtilProvider.get());
  }

  public static EtradeKeystore_Factory create(Provider<Context> contextProvider,
      Provider<LogUtil> logUtilProvider) {
    return new EtradeKeystore_Factory(contextProvider, logUtilProvider);
  }

  public static EtradeKeystore newInstance(Context context, LogUtil log) {
    return new EtradeKeystore(context, log);
  }
}
