/*
 * Supplies EtradePreferences to the Dagger graph. get asks the Context provider on each call and
 * builds a new instance without caching; create wraps a provider, and newInstance does the
 * construction for both.
 */
package com.zennelio.data.local;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EtradePreferences_Factory implements Factory<EtradePreferences> {
  private final Provider<Context> contextProvider;

  public EtradePreferences_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public EtradePreferences get() {
    return newInstance(contextProvider.get());
  }

  public static EtradePreferences_Factory create(Provider<Context> contextProvider) {
    return new EtradePreferences_Factory(contextProvider);
  }

  public static EtradePreferences newInstance(Context context) {
    return new EtradePreferences(context);
  }
}
