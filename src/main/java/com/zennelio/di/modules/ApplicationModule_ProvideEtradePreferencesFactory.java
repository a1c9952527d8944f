/*
 * Dagger factory for EtradePreferences: each get() pulls an instance from the injected provider
 * and passes it through ApplicationModule.provideEtradePreferences, returning what that method
 * yields. A null result raises NullPointerException through Preconditions.checkNotNull, because
 * the provides method is not @Nullable.
 */
package com.zennelio.di.modules;

import com.zennelio.data.local.EtradePreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvideEtradePreferencesFactory implements Factory<EtradePreferences> {
  private final ApplicationModule module;

  /**
   * Supplies the argument handed to the module method and is asked once per get() call, so how
   * often a new instance appears depends on this provider.
   */
  private final Provider<EtradePreferences> etradePreferencesProvider;

  public ApplicationModule_ProvideEtradePreferencesFactory(ApplicationModule module,
                                                            Provider<EtradePreferences> etradePreferencesProvider) {
    this.module = module;
    this.etradePreferencesProvider = etradePreferencesProvider;
  }

  @Override
  public EtradePreferences get() {
    return provideEtradePreferences(module, etradePreferencesProvider.get());
  }

  public static ApplicationModule_ProvideEtradePreferencesFactory create(ApplicationModule module,
                                                                          Provider<EtradePreferences> etradePreferencesProvider) {
    return new ApplicationModule_ProvideEtradePreferencesFactory(module, etradePreferencesProvider);
  }

  /**
   * Static entry used when the caller already holds the EtradePreferences to pass in, skipping the
   * provider.
   */
  public static EtradePreferences provideEtradePreferences(ApplicationModule instance,
                                                           EtradePreferences etradePreferences) {
    return Preconditions.checkNotNull(instance.provideEtradePreferences(etradePreferences), "Cannot return null from a non-@Nullable @Provides method");
  }
}
