/*
 * Dagger factory for LoginPresenter. create wraps the three providers, and get() reads one value
 * from each and passes them to the constructor, so every get() call builds a new presenter.
 * newInstance calls the same constructor directly with values the caller already holds.
 */
package com.zennelio.presenter;

import android.content.Context;

import com.zennelio.utils.EncryptData;
import com.zennelio.utils.SharedPrefsUtils;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LoginPresenter_Factory implements Factory<LoginPresenter> {
  private final Provider<SharedPrefsUtils> preferencesProvider;

  private final Provider<EncryptData> encryptDataProvider;

  private final Provider<Context> contextProvider;

  public LoginPresenter_Factory(
      Provider<SharedPrefsUtils> preferencesProvider,
      Provider<EncryptData> encryptDataProvider,
      Provider<Context> contextProvider) {
    this.preferencesProvider = preferencesProvider;
    this.encryptDataProvider = encryptDataProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public LoginPresenter get() {
    // Providers are read in the constructor's parameter order: preferences, encryption helper,
    // context.
    return newInstance(
        preferencesProvider.get(), encryptDataProvider.get(), contextProvider.get());
  }

  public static LoginPresenter_Factory create(
      Provider<SharedPrefsUtils> preferencesProvider,
      Provider<EncryptData> encryptDataProvider,
      Provider<Context> contextProvider) {
    return new LoginPresenter_Factory(preferencesProvider, encryptDataProvider, contextProvider);
  }

  /** Proxies {@link LoginPresenter#LoginPresenter(SharedPrefsUtils, EncryptData, Context)}. */
  public static LoginPresenter newInstance(
      SharedPrefsUtils preferences, EncryptData encryptData, Context mContext) {
    return new LoginPresenter(preferences, encryptData, mContext);
  }
}
