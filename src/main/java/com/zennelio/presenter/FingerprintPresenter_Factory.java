/*
 * Builds a FingerprintPresenter from two providers. The constructor receives the preferences, and
 * the fingerprint manager is set afterwards through field injection.
 */
package com.zennelio.presenter;

import com.zennelio.data.local.EtradeFingerprintManager;
import com.zennelio.utils.SharedPrefsUtils;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FingerprintPresenter_Factory implements Factory<FingerprintPresenter> {
  private final Provider<SharedPrefsUtils> preferencesProvider;
  private final Provider<EtradeFingerprintManager> fingerprintManagerProvider;

  public FingerprintPresenter_Factory(
      Provider<SharedPrefsUtils> preferencesProvider,
      Provider<EtradeFingerprintManager> fingerprintManagerProvider) {
    this.preferencesProvider = preferencesProvider;
    this.fingerprintManagerProvider = fingerprintManagerProvider;
  }

  @Override
  public FingerprintPresenter get() {
    // The presenter is constructed first, so fingerprintManager is still null until the next call
    // fills it in.
    FingerprintPresenter instance = newInstance(preferencesProvider.get());
    // get() draws a fresh value from each provider every time it runs.
    FingerprintPresenter_MembersInjector.injectFingerprintManager(
        instance, fingerprintManagerProvider.get());
    return instance;
  }

  public static FingerprintPresenter_Factory create(
      Provider<SharedPrefsUtils> preferencesProvider,
      Provider<EtradeFingerprintManager> fingerprintManagerProvider) {
    return new FingerprintPresenter_Factory(preferencesProvider, fingerprintManagerProvider);
  }

  /**
   * Constructs a presenter without the field injection that get() performs.
   */
  public static FingerprintPresenter newInstance(SharedPrefsUtils preferences) {
    return new FingerprintPresenter(preferences);
  }
}
