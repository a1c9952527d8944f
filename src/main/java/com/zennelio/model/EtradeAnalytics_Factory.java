/*
 * Dagger factory that builds a new EtradeAnalytics from the Context given by contextProvider on
 * each get(). Any per-activity reuse of one instance is applied outside this factory.
 */
package com.zennelio.model;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EtradeAnalytics_Factory implements Factory<EtradeAnalytics> {
  private final Provider<Context> contextProvider;

  public EtradeAnalytics_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public EtradeAnalytics get() {
    return newInstance(contextProvider.get());
  }

  public static EtradeAnalytics_Factory create(Provider<Context> contextProvider) {
    return new EtradeAnalytics_Factory(contextProvider);
  }

  public static EtradeAnalytics newInstance(Context context) {
    return new EtradeAnalytics(context);
  }
}
