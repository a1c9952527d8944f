/*
 * Supplies EtradeFingerprintManager to the Dagger graph. get pulls a Context from the provider on
 * every call and builds a fresh manager, so nothing is cached here; create only wraps the
 * provider.
 */
package com.zennelio.data.local;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EtradeFingerprintManager_Factory implements Factory<EtradeFingerprintManager> {
  private final Provider<Context> contextProvider;

  public EtradeFingerprintManager_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public EtradeFingerprintManager get() {
    return newInstance(contextProvider.get());
  }

  public static EtradeFingerprintManager_Factory create(Provider<Context> contextProvider) {
    return new EtradeFingerprintManager_Factory(contextProvider);
  }

  /**
   * The single construction path, shared by get and by callers that already hold a Context.
   */
  public static EtradeFingerprintManager newInstance(Context context) {
    return new EtradeFingerprintManager(context);
  }
}
