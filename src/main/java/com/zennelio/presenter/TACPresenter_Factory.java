/*
 * A dependency-injection factory for TACPresenter. get() resolves the preferences and encryption
 * providers on every call and returns a new presenter built by the constructor alone, since
 * TACPresenter has no injected fields.
 */
package com.zennelio.presenter;

import com.zennelio.utils.EncryptData;
import com.zennelio.utils.SharedPrefsUtils;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TACPresenter_Factory implements Factory<TACPresenter> {
  private final Provider<SharedPrefsUtils> preferencesProvider;

  private final Provider<EncryptData> encryptDataProvider;

  public TACPresenter_Factory(
      Provider<SharedPrefsUtils> preferencesProvider,
      Provider<EncryptData> encryptDataProvider) {
    this.preferencesProvider = preferencesProvider;
    this.encryptDataProvider = encryptDataProvider;
  }

  /**
   * Resolves both providers each time, so the presenter gets whatever instances they supply at
   * that moment.
   */
  @Override
  public TACPresenter get() {
    return newInstance(preferencesProvider.get(), encryptDataProvider.get());
  }

  public static TACPresenter_Factory create(
      Provider<SharedPrefsUtils> preferencesProvider,
      Provider<EncryptData> encryptDataProvider) {
    return new TACPresenter_Factory(preferencesProvider, encryptDataProvider);
  }

  /**
   * Builds the presenter directly; the caller must still call setView before any action.
   */
  public static TACPresenter newInstance(SharedPrefsUtils preferences, EncryptData encryptData) {
    return new TACPresenter(preferences, encryptData);
  }
}
