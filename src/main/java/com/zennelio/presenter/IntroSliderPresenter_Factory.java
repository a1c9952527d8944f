/*
 * Dagger factory for IntroSliderPresenter, built from a preferences provider and an
 * encryption-helper provider. get() asks both providers for a value on each call and returns a new
 * presenter every time. newInstance builds one straight from given values, and create only stores
 * the providers.
 */
package com.zennelio.presenter;

import com.zennelio.utils.EncryptData;
import com.zennelio.utils.SharedPrefsUtils;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class IntroSliderPresenter_Factory implements Factory<IntroSliderPresenter> {
  private final Provider<SharedPrefsUtils> preferencesProvider;

  private final Provider<EncryptData> encryptDataProvider;

  public IntroSliderPresenter_Factory(
      Provider<SharedPrefsUtils> preferencesProvider,
      Provider<EncryptData> encryptDataProvider) {
    this.preferencesProvider = preferencesProvider;
    this.encryptDataProvider = encryptDataProvider;
  }

  @Override
  public IntroSliderPresenter get() {
    // Arguments go in constructor order, with preferences first.
    return new IntroSliderPresenter(
        preferencesProvider.get(), encryptDataProvider.get());
  }

  public static IntroSliderPresenter_Factory create(
      Provider<SharedPrefsUtils> preferencesProvider,
      Provider<EncryptData> encryptDataProvider) {
    return new IntroSliderPresenter_Factory(preferencesProvider, encryptDataProvider);
  }

  /** Proxies {@link IntroSliderPresenter#IntroSliderPresenter(SharedPrefsUtils, EncryptData)}. */
  public static IntroSliderPresenter newInstance(
      SharedPrefsUtils preferences,
      EncryptData encryptData) {
    return new IntroSliderPresenter(preferences, encryptData);
  }
}
